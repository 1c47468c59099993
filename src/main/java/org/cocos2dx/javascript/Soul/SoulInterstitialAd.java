/*
 * Wraps one AppLovin MAX interstitial: init creates it for an ad unit, registers this object as
 * its ad and revenue listener and starts the first load. showAd displays only a ready ad and
 * records its position. Loads, display failures and closes are reported as SDKWrapper events, and
 * on close the impression data also goes to Firebase. Nothing here reloads after an ad closes, so
 * the next ad loads only when loadAd is called again.
 */
package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;

public class SoulInterstitialAd implements MaxAdListener, MaxAdRevenueListener {

    private MaxInterstitialAd interstitialAd;
    /**
     * Set only when showAd actually shows an ad and read in onAdHidden, so it holds the position
     * of the last shown ad.
     */
    private String _adPos = "";

    /**
     * Must run before loadAd or showAd, which both use the interstitialAd created here.
     */
    public void init(String unit_id, Activity act)
    {
        Log.d("Interstitial ",unit_id);
        interstitialAd = new MaxInterstitialAd( unit_id, act );
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        // Load the first ad
        loadAd();
    }
    public void loadAd()
    {
        Log.d("Interstitial " ," 初始化广告");
        interstitialAd.loadAd();
    }
    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_LOAD_SUC","");
        Log.d("Interstitial "," 加载广告成功");
    }
    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_LOAD_FAIL","");
        Log.e("Interstitial "," 广告加载失败 " + error.getMessage());
    }
    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        // A display failure reuses the load-failure event name.
        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_LOAD_FAIL","");
        Log.e("Interstitial ","广告播放失败 " + error.getMessage());
    }
    @Override
    public void onAdDisplayed(final MaxAd ad) {}
    @Override
    public void onAdClicked( final MaxAd ad )
    {

    }
    @Override
    public void onAdHidden(final MaxAd ad)
    {
        SDKWrapper.getInstance().event("SOUl_SDK_INTERS_CLOSE","");
        Log.d("Interstitial "," 广告关闭");
        Bundle bundle = new Bundle();
        bundle.putString("ad_pos", _adPos);
        bundle.putString("currency","USD");
        bundle.putString("ad_platform","appLovin");
        bundle.putDouble("value", ad.getRevenue());
        bundle.putString("ad_source",ad.getNetworkName());
        bundle.putString("ad_unit_name", ad.getAdUnitId());
        bundle.putString("ad_format", ad.getFormat().getLabel());
        // The same bundle is logged under three Firebase event names.
        SoulEvnt.event_firebase_map("custom_ad_impression",bundle);
        SoulEvnt.event_firebase_map("Ad_Impression_Revenue",bundle);
        SoulEvnt.event_firebase_map("ad_impression",bundle);

        // Joins unit id, network and revenue with '#', so "unitA", "NetX" and 0.002 give
        // "unitA#NetX#0.002"; it is sent under the reward-paid event name.
        String revenue = String.format("%s#%s#%s",ad.getAdUnitId(),ad.getNetworkName(),ad.getRevenue());
        SDKWrapper.getInstance().event("SOUL_SDK_REWARD_PAID",revenue);

        //firebase
        Bundle _bundle = new Bundle();
        _bundle.putDouble("value", ad.getRevenue());
        SoulEvnt.event_firebase_map("iap_ad",_bundle);
    }
    public void showAd(String pos)
    {
        // If no ad is ready, nothing is shown, _adPos keeps its old value and no event is sent.
        if ( interstitialAd.isReady() )
        {
            _adPos = pos;
            interstitialAd.showAd(Cocos2dxHelper.getActivity());
        }
        Log.d("Interstitial "," 显示广告");
    }
    @Override
    public void onAdRevenuePaid(final MaxAd ad)
    {

    }
}
