/*
 * Each call writes one debug log line under the tag Banner and returns; no ad object or state is
 * kept.
 */
package org.cocos2dx.javascript.Soul;

import android.util.Log;

/**
 * The banner slot of SoulAd. SoulSdk passes no banner unit id and never shows a banner, so no MAX
 * banner is created and these calls only log.
 */
public class SoulBanner {
    public void showAd() {
        Log.d("Banner ", "showAd: no banner unit");
    }

    public void hideAd() {
        Log.d("Banner ", "hideAd: no banner unit");
    }
}
