// Stand-in for SafeDK's Logger (the hooks SafeDK weaves into the app): logs the line.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
