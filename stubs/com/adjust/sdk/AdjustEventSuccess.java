// Stand-in for the Adjust SDK's AdjustEventSuccess: what the success listener receives.
package com.adjust.sdk;

public class AdjustEventSuccess {
    public String eventToken;

    @Override
    public String toString() {
        return "eventToken:" + eventToken;
    }
}
