// Stand-in for Umeng analytics' MobclickAgent (com.umeng.umsdk:common): keeps the events and page
// calls it is given and writes them to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    /** Events sent so far, each as {name, params or null}. */
    public static final List<Object[]> events = new ArrayList<>();
    /** "resume"/"pause" calls so far, in order. */
    public static final List<String> pageCalls = new ArrayList<>();

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(new Object[]{eventId, null});
        Log.i(TAG, "onEvent " + eventId);
    }

    public static synchronized void onEventObject(Context context, String eventId, Map<String, Object> map) {
        events.add(new Object[]{eventId, new HashMap<>(map)});
        Log.i(TAG, "onEventObject " + eventId + " " + map);
    }

    public static synchronized void onResume(Context context) {
        pageCalls.add("resume");
        Log.i(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static synchronized void onPause(Context context) {
        pageCalls.add("pause");
        Log.i(TAG, "onPause " + context.getClass().getSimpleName());
    }
}
