// Stand-in for the Adjust SDK's Adjust entry point (ad attribution). Nothing is sent anywhere:
// events are logged and kept, and the attribution is the one the run hands in with
// setAttribution (a test or the example), reported to the config's listener as Adjust would.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static AdjustConfig sConfig = null;
    private static AdjustAttribution sAttribution = new AdjustAttribution();
    private static final List<AdjustEvent> sTracked = new ArrayList<>();

    /** Each app start begins with no attribution and no tracked events until the run hands some. */
    public static synchronized void onCreate(AdjustConfig config) {
        Log.d("Adjust", "onCreate " + config.appToken + " " + config.environment);
        sConfig = config;
        sAttribution = new AdjustAttribution();
        sTracked.clear();
    }

    public static void onResume() {
        Log.d("Adjust", "onResume");
    }

    public static void onPause() {
        Log.d("Adjust", "onPause");
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        Log.d("Adjust", "trackEvent " + event);
        sTracked.add(event);
        // Success reaches the listener at once, on the caller's thread, for every event, where
        // Adjust waits for its server; the failure listener is never called.
        if (sConfig != null && sConfig.eventSuccessListener != null) {
            AdjustEventSuccess success = new AdjustEventSuccess();
            success.eventToken = event.eventToken;
            sConfig.eventSuccessListener.onFinishedEventTrackingSucceeded(success);
        }
    }

    /** The current attribution; empty (all fields null) until the run sets one. */
    public static AdjustAttribution getAttribution() {
        return sAttribution;
    }

    public static String getAdid() {
        return "";
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead listener) {
        // Always an empty id, unlike Adjust, which reads the device's Google advertising id.
        listener.onGoogleAdIdRead("");
    }

    /** Run side: Adjust's server answered with this attribution; the listener hears of it. */
    public static void setAttribution(AdjustAttribution attribution) {
        sAttribution = attribution;
        if (sConfig != null && sConfig.attributionListener != null) {
            sConfig.attributionListener.onAttributionChanged(attribution);
        }
    }

    /** Run side: the events tracked so far, oldest first. */
    public static synchronized List<AdjustEvent> tracked() {
        return new ArrayList<>(sTracked);
    }
}
