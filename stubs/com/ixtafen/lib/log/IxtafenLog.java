// Stand-in for Ixtafen's separate log library (com.ixtafen.lib.log): writes each line to the log.
package com.ixtafen.lib.log;

import android.util.Log;

public class IxtafenLog {
    public static void logLibInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logLibWarn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void logLibError(String tag, String message) {
        Log.e(tag, message);
    }
}
