// Stand-in body shared by AppLovin MAX's full-screen ads (MaxInterstitialAd, MaxRewardedAd): a load
// answers loaded with a stand-in ad; a show reports displayed, the revenue, the reward for a
// rewarded ad and hidden, or a display failure when the run set one (MaxAd.setShowError).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenStandIn {
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    FullscreenStandIn(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    public void loadAd() {
        loaded = new MaxAd(adUnitId, format);
        // The listener hears onAdLoaded inside this call, before loadAd returns, and a load never
        // fails here. The MAX SDK loads over the network and calls back later.
        listener.onAdLoaded(loaded);
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void showAd(Activity activity) {
        MaxAd ad = loaded;
        loaded = null;
        if (ad == null) {
            listener.onAdDisplayFailed(new MaxAd(adUnitId, format), new MaxError("No ad is ready"));
            return;
        }
        String error = MaxAd.takeShowError();
        if (error != null) {
            listener.onAdDisplayFailed(ad, new MaxError(error));
            return;
        }
        // Every callback, onAdHidden included, runs inside showAd here. The MAX SDK reports
        // onAdHidden only when the user closes the ad.
        listener.onAdDisplayed(ad);
        if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
        rewarded(ad);
        listener.onAdHidden(ad);
    }

    /** Rewarded ads grant their reward here, before the ad is hidden. */
    void rewarded(MaxAd ad) {
    }
}
