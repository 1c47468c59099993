// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common): keeps the log switch it is given.
package com.umeng.commonsdk;

import android.util.Log;

public class UMConfigure {
    public static boolean logEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
        Log.i("UMConfigure", "setLogEnabled " + enabled);
    }
}
