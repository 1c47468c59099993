// Stand-in for the Adjust SDK's attribution listener (AdjustConfig.setOnAttributionChangedListener).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
