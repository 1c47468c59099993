/*
 * Drives one AppLovin MAX rewarded ad and reports its lifecycle to the script through SDKWrapper
 * events. initAd creates the ad, registers this object for both ad and revenue callbacks and
 * starts the first load. playAd shows a ready ad and remembers the placement it was given, which
 * then becomes the value of the reward event and the ad_pos of the Firebase events sent on close.
 * Nothing here reloads after a close or a failure, so the script must call loadAd again.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Wraps one MAX rewarded ad, in the manner of SoulInterstitialAd; initAd must run before loadAd.
 */
public class SoulRewardedAd implements MaxRewardedAdListener, MaxAdRevenueListener {

    private MaxRewardedAd rewardedAd;
    /**
     * Placement of the latest show. It stays empty until playAd shows an ad and is kept until the
     * next show.
     */
    private String _adPos = "";

    public void initAd(String unit_id, Activity act)
    {
        Log.d("Rewarded ",unit_id);
        rewardedAd = new MaxRewardedAd( unit_id, act );
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
        // Load the first ad
        loadAd();
    }
    public void loadAd()
    {
        Log.d("Rewarded "," 加载广告");
        rewardedAd.loadAd();
    }
    // False until MAX has initialised and an ad is ready.
    public boolean isShow()
    {
        // The null check covers calls made before initAd.
        return rewardedAd != null && rewardedAd.isReady();
    }
    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_LOAD_SUC","");
        Log.d("Rewarded "," 加载广告成功");
    }
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_LOAD_FAIL","");
        Log.e("Rewarded "," 广告加载失败 " + error.getMessage());
    }
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        // As in SoulInterstitialAd, a display failure reuses the load-fail event name.
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_LOAD_FAIL","");
        Log.e("Rewarded ","广告播放失败 " + error.getMessage());
    }
    @Override
    public void onAdDisplayed(final MaxAd ad) {}
    @Override
    public void onAdClicked(final MaxAd ad) {}
    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward)
    {
        // The value is the placement from the latest playAd that actually showed an ad.
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_SUC", _adPos);
        Log.d("Rewarded "," 获得奖励");
    }
    @Override
    public void onAdHidden(final MaxAd ad)
    {
        // Impression data and revenue are sent on close, with the same bundles and event names as
        // SoulInterstitialAd.
        SDKWrapper.getInstance().event("SOUl_SDK_REWARD_CLOSE","");
        Log.d("Rewarded "," 广告关闭");
        Bundle bundle = new Bundle();
        bundle.putString("ad_pos", _adPos);
        bundle.putString("currency","USD");
        bundle.putString("ad_platform","appLovin");
        // The revenue MAX reports for this ad; the PAID string and the iap_ad bundle below use it
        // too.
        bundle.putDouble("value", ad.getRevenue());
        bundle.putString("ad_source",ad.getNetworkName());
        bundle.putString("ad_unit_name", ad.getAdUnitId());
        bundle.putString("ad_format", ad.getFormat().getLabel());
        SoulEvnt.event_firebase_map("custom_ad_impression",bundle);
        SoulEvnt.event_firebase_map("Ad_Impression_Revenue",bundle);
        SoulEvnt.event_firebase_map("ad_impression",bundle);

        // For example, unit u1 on network N with revenue 0.002 gives u1#N#0.002; %s prints the
        // double in its toString form.
        String revenue = String.format("%s#%s#%s",ad.getAdUnitId(),ad.getNetworkName(),ad.getRevenue());
        SDKWrapper.getInstance().event("SOUL_SDK_REWARD_PAID",revenue);

        Bundle _bundle = new Bundle();
        _bundle.putDouble("value", ad.getRevenue());
        SoulEvnt.event_firebase_map("iap_ad",_bundle);
    }
    public void playAd(String pos)
    {
        // Nothing is shown and no event is sent when no ad is ready.
        if ( isShow() )
        {
            // The placement is stored before showAd so that the reward and close callbacks that
            // follow can read it.
            _adPos = pos;
            rewardedAd.showAd(Cocos2dxHelper.getActivity());
        }
        // This line is logged whether or not an ad was shown.
        Log.d("Rewarded "," 显示广告");
    }
    /**
     * Revenue is read from the ad in onAdHidden instead, so this callback sends nothing.
     */
    @Override
    public void onAdRevenuePaid(final MaxAd ad)
    {

    }
}
