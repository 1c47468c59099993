/*
 * Initializes the Android application: multidex is installed when the base context is attached,
 * and then onCreate runs the static method, which calls the platform onCreate, starts Adjust and
 * attaches its callbacks. A nested lifecycle listener passes each activity resume and pause to
 * Adjust. The attribution listener stores the install attribution in Cocos2dx local storage and
 * sends it to Firebase Analytics. The local storage key campaign_group_name is shared state that
 * decides whether a later attribution callback may still overwrite the stored values.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class GlobalApplication extends Application {

    /**
     * Takes the instance as a parameter, so it reaches the protected Application.onCreate through
     * the private superOnCreate helper. The listeners are attached to the same config object that
     * was passed to Adjust.onCreate.
     */
    public static void safedk_GlobalApplication_onCreate_96ffe1c42ad1d04ba3c8b9e039fcc659(GlobalApplication application) {
        application.superOnCreate();
        AdjustConfig config = new AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", "production");
        Adjust.onCreate(config);
        config.setLogLevel(LogLevel.WARN);
        Log.d("ADJUST", "初始化ADJUST");
        // Without these callbacks Adjust would get no resume or pause signals, because no activity
        // here calls Adjust.onResume or Adjust.onPause.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        config.setOnEventTrackingSucceededListener((AdjustEventSuccess s) -> {
            Log.d("ADJUST", "Event success callback called!");
            Log.d("ADJUST", "Event success data: " + s.toString());
        });

        config.setOnAttributionChangedListener((AdjustAttribution attribution) -> {
            String campaign_group_name = Cocos2dxLocalStorage.getItem("campaign_group_name");
            // Stops only when a real campaign is already stored. A missing value or "unknow" lets
            // the callback run again, so a first result with an empty campaign, stored as
            // "unknow", can later be replaced by a named campaign.
            if (campaign_group_name != null && !campaign_group_name.equals("unknow")) return;
            String campaign = attribution.campaign;  // 活动ID
            String adgroup = attribution.adgroup;    // 活动组ID
            String creative = attribution.creative;  // 广告ID
            String network = attribution.network;

            // 如果是FACEBOOK来源，则用安装引荐信息中的值覆盖
            if (attribution.fbInstallReferrer != null && !attribution.fbInstallReferrer.isEmpty()) {
                // The referrer must parse as a JSON object; getAsJsonObject throws on any other
                // JSON type.
                JsonObject referrerJson = JsonParser.parseString(attribution.fbInstallReferrer).getAsJsonObject();
                if (referrerJson.has("fb_install_referrer_campaign_group_name"))
                    campaign = referrerJson.get("fb_install_referrer_campaign_group_name").getAsString();
                if (referrerJson.has("fb_install_referrer_campaign_name"))
                    adgroup = referrerJson.get("fb_install_referrer_campaign_name").getAsString();
                if (referrerJson.has("fb_install_referrer_adgroup_name"))
                    creative = referrerJson.get("fb_install_referrer_adgroup_name").getAsString();
                if (referrerJson.has("fb_install_referrer_publisher_platform"))
                    network = referrerJson.get("fb_install_referrer_publisher_platform").getAsString();
            }

            // Empty values become "unknow", so the storage guard and Firebase always get a value.
            // Network gets no such default and may stay empty.
            if (campaign.isEmpty()) campaign = "unknow";
            if (adgroup.isEmpty()) adgroup = "unknow";
            if (creative.isEmpty()) creative = "unknow";

            Map<String, String> map = new HashMap<>();
            map.put("campaign", campaign);
            map.put("adgroup", adgroup);
            map.put("creative", creative);
            map.put("network", network);
            JSONObject jsonObject = new JSONObject(map);
            // The trimmed four-field JSON and the full attribution text go under two separate
            // keys.
            Cocos2dxLocalStorage.setItem("ADJUST_ATTRIBUTOIN", jsonObject.toString());
            Cocos2dxLocalStorage.setItem("ADJUST_ATTRIBUTOIN_UPLOAD", attribution.toString());
            // Writing the campaign here sets the guard checked at the top of this listener, so any
            // later real campaign stops further updates.
            Cocos2dxLocalStorage.setItem("campaign_group_name", campaign);
            // These user properties use the context exposed by Cocos2dxActivity, not the
            // Application instance.
            FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).setUserProperty("campaign", campaign);
            FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).setUserProperty("adgroup", adgroup);
            FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).setUserProperty("creative", creative);
            FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).setUserProperty("network", network);

            // The same four values are sent again as parameters of one "attribution" event.
            Bundle params = new Bundle();
            params.putString("campaign", campaign);
            params.putString("adgroup", adgroup);
            params.putString("creative", creative);
            params.putString("network",network);
            FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).logEvent("attribution", params);
        });


        // Failed Adjust event tracking is only logged at error level and is not retried.
        config.setOnEventTrackingFailedListener((AdjustEventFailure eventFailure) -> {
            Log.e("ADJUST", "Event failure callback called!");
            Log.e("ADJUST", "Event failure data: " + eventFailure.toString());
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached, so classes in secondary dex files can
        // load before onCreate.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/javascript/GlobalApplication;->onCreate()V");
        // This call comes before the static body, so it runs before Application.onCreate and
        // before Adjust starts.
        DexBridge.appClassOnCreateBefore(this);
        safedk_GlobalApplication_onCreate_96ffe1c42ad1d04ba3c8b9e039fcc659(this);
    }

    /**
     * Only resume and pause do any work. The other callbacks are empty, as the interface requires
     * them to be implemented.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    // Lets the static onCreate body reach Application.onCreate()
    private void superOnCreate() {
        // super here can only be called from an instance method, so this wrapper is needed by the
        // static caller.
        super.onCreate();
    }
}
