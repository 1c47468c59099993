// Stand-in for the Adjust SDK's AdjustEventFailure: what the failure listener receives.
package com.adjust.sdk;

public class AdjustEventFailure {
    public String eventToken;
    public String message;

    @Override
    public String toString() {
        return "eventToken:" + eventToken + " message:" + message;
    }
}
