/*
 * Static helpers that send analytics events to Adjust and Firebase Analytics and set Firebase user
 * properties. init and event_um have empty bodies, so onEventObject reaches only Firebase, plus a
 * log line.
 */
package org.cocos2dx.javascript.Soul;

import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.cocos2dx.lib.Cocos2dxActivity;

public class SoulEvnt {
    public static void init(){
    }
    static  public  void event_um(String event,String value){
    }
    public static void event_adjust(String token){
        AdjustEvent event = new AdjustEvent(token);
        Adjust.trackEvent(event);
    }
    public static void event_firebase(String event, String value){
        Bundle bundle = new Bundle();
        // The single value is always sent under the key "param".
        bundle.putString("param", value);
        FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).logEvent(event, bundle);
    }
    public static void event_firebase_map(String event, Bundle bundle){
        FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).logEvent(event, bundle);
    }
    public static void event_revenue(String orderId, double pr,String sym) {

        // Revenue is tracked only when the Adjust attribution has a non-empty campaign or Facebook
        // install referrer; for example, campaign "" and referrer null give lengths 0 and 0, so
        // the method returns without sending an event.
        int campLen = 0, referrerLen = 0;
        if (Adjust.getAttribution().campaign != null)
            campLen = Adjust.getAttribution().campaign.length();
        if (Adjust.getAttribution().fbInstallReferrer != null)
            referrerLen = Adjust.getAttribution().fbInstallReferrer.length();
        if (campLen <= 0 && referrerLen <= 0) {
            return;
        }
        AdjustEvent  adjustEvent = new AdjustEvent("ADJUST_REVENUE_EVENT_TOKEN");
        adjustEvent.setRevenue(pr, sym);
        adjustEvent.setOrderId(orderId);
        Adjust.trackEvent(adjustEvent);
    }
    public static void firebaseSetUserProperties(String key,String value){
        Log.d("FireBase","firebaseSetUserProperties: " + key + " " + value);
        FirebaseAnalytics.getInstance(Cocos2dxActivity.getContext()).setUserProperty(key, value);
    }
    public static void onEventObject(String key, String value){
        event_um(key,value);
        event_firebase(key,value);
        Log.e("UMLog",key+"    "+value);
    }
}
