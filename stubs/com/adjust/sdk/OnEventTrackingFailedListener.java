// Stand-in for the Adjust SDK's event failure listener (AdjustConfig.setOnEventTrackingFailedListener).
package com.adjust.sdk;

public interface OnEventTrackingFailedListener {
    void onFinishedEventTrackingFailed(AdjustEventFailure eventFailure);
}
