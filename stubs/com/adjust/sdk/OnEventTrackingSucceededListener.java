// Stand-in for the Adjust SDK's event success listener (AdjustConfig.setOnEventTrackingSucceededListener).
package com.adjust.sdk;

public interface OnEventTrackingSucceededListener {
    void onFinishedEventTrackingSucceeded(AdjustEventSuccess eventSuccess);
}
