// Stand-in for the Yifan data agent (com.fineboost.sdk:dataacqu): init answers through the callback
// (success once given a context); events, user properties and lifecycle calls are kept and logged.
package com.fineboost.sdk.dataacqu;

import android.content.Context;
import android.util.Log;

import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YFDataAgent {
    private static final String TAG = "YFDataAgent";

    /** Events sent so far, each as {name, params or null}. */
    public static final List<Object[]> events = new ArrayList<>();
    public static final Map<String, Object> userProperties = new HashMap<>();
    /** "resume"/"pause"/"destroy" calls so far, in order. */
    public static final List<String> lifecycleCalls = new ArrayList<>();
    public static boolean logSwitch = false;

    public static void init(Context context, AcquInitCallBack callBack) {
        Log.i(TAG, "init");
        if (context == null) callBack.onInitFailed("context is null");
        else callBack.onInitSuccess();
    }

    public static synchronized void trackEvents(String eventName, Map<String, Object> properties) {
        events.add(new Object[]{eventName, properties == null ? null : new HashMap<>(properties)});
        Log.i(TAG, "trackEvents " + eventName + " " + properties);
    }

    public static synchronized void trackUserSet(Map<String, Object> properties) {
        userProperties.putAll(properties);
        Log.i(TAG, "trackUserSet " + properties);
    }

    public static synchronized void onResume() {
        lifecycleCalls.add("resume");
        Log.i(TAG, "onResume");
    }

    public static synchronized void onPause() {
        lifecycleCalls.add("pause");
        Log.i(TAG, "onPause");
    }

    public static synchronized void onDestroy() {
        lifecycleCalls.add("destroy");
        Log.i(TAG, "onDestroy");
    }

    public static void setLogSwitch(boolean enable) {
        logSwitch = enable;
        Log.i(TAG, "setLogSwitch " + enable);
    }
}
