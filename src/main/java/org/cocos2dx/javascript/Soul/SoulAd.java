package org.cocos2dx.javascript.Soul;

import android.app.Activity;
import android.util.Log;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.hdsoul.fish.R;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Lazily created single instance with no locking; init() must run before any other call, since it
 * sets mContent, mRewardAd and mInterstital.
 */
public class SoulAd {

    private static SoulAd mInstace = null;
    private Activity mContent = null;
    private AppLovinSdk maxSdk = null;
    public static SoulAd getInstance() {
        if (mInstace == null) {
            mInstace = new SoulAd();
        }
        return mInstace;
    }
    SoulRewardedAd mRewardAd;
    SoulInterstitialAd mInterstital;
    SoulBanner mBanner;

    //是否激励视频
    public int isRewarded(){
        return mRewardAd.isShow() ? 1 : 0;
    }

    //激励视频
    public void loadReward(){
        mRewardAd.loadAd();
    }
    public void playReward(String adPos){
        // The reward ad is played on the UI thread, because callers may be on another thread.
        mContent.runOnUiThread(()->{mRewardAd.playAd(adPos);});
    }

    //banner
    public void showBanner(){
        mBanner.showAd();
    }
    public void hideBanner(){
        mBanner.hideAd();
    }

    //插页
    public void loadInters(){
        mInterstital.loadAd();
    }
    public void showInterstitial(String adPos){
        mInterstital.showAd(adPos);
    }
    public void debug(){
        AppLovinSdk.getInstance(mContent).showMediationDebugger();
    }
    /**
     * Sets the activity, the reward ad and the interstitial; mBanner is not assigned here.
     */
    public void init(){
        mContent = Cocos2dxHelper.getActivity();
        mRewardAd  = new SoulRewardedAd();
        mInterstital = new SoulInterstitialAd();
    }
    public void initAds(String strRewardUnitId, String strInterstitialId, String strBannerUnitId){
        initialize(strRewardUnitId, strInterstitialId, strBannerUnitId);
    }
    private void initialize(String strRewardID, String strInterstitialId, String strBannerId) {
        String sdkKey = SDKWrapper.getInstance().getActivity().getResources().getString(R.string.MaxSDKKey);
        AppLovinSdkInitializationConfiguration.Builder ibuilder = AppLovinSdkInitializationConfiguration.builder(sdkKey, mContent);
        ibuilder.setMediationProvider("max");
        // The reward and interstitial ads are set up only after MAX reports initialization, each
        // only when its id is non-empty. The banner id is not used here.
        AppLovinSdk.getInstance(mContent).initialize(ibuilder.build(), (AppLovinSdkConfiguration configuration)-> {
            Log.d("SoulAd", "初始化Max聚合广告完成====");
            if (!strRewardID.isEmpty()) {
                mRewardAd.initAd(strRewardID, Cocos2dxHelper.getActivity());
            }
            if (!strInterstitialId.isEmpty()) {
                mInterstital.init(strInterstitialId, Cocos2dxHelper.getActivity());
            }
        });
    }
}
