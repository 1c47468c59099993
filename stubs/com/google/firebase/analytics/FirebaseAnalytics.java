// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): keeps what it is given
// (events with the default parameters merged in, user properties) and writes it to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** Events logged so far, each as {name, params}. */
    public final List<Object[]> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();
    private final Bundle defaultParameters = new Bundle();

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Bundle merged = new Bundle(defaultParameters);
        if (params != null) merged.putAll(params);
        events.add(new Object[]{name, merged});
        Log.i(TAG, "logEvent " + name + " " + merged);
    }

    public synchronized void setUserProperty(String name, String value) {
        // A null value is kept as an entry here. Firebase removes the user property when it is
        // given null.
        userProperties.put(name, value);
        Log.i(TAG, "setUserProperty " + name + "=" + value);
    }

    public synchronized void setDefaultEventParameters(Bundle parameters) {
        defaultParameters.clear();
        if (parameters != null) defaultParameters.putAll(parameters);
        Log.i(TAG, "setDefaultEventParameters " + defaultParameters);
    }
}
