// Stand-in for AppLovin's AppLovinSdk (MAX mediation): initialisation answers at once, and the
// mediation debugger is only logged, since no ad network is reached here.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    private static AppLovinSdk sInstance = null;
    private int mDebuggerShown = 0;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new AppLovinSdk();
        return sInstance;
    }

    public void initialize(AppLovinSdkInitializationConfiguration configuration, SdkInitializationListener listener) {
        Log.d("AppLovinSdk", "initialize " + configuration);
        // The listener runs inside initialize, before it returns. The AppLovin SDK calls back
        // asynchronously once initialisation completes.
        listener.onSdkInitialized(new AppLovinSdkConfiguration());
    }

    public void showMediationDebugger() {
        Log.d("AppLovinSdk", "showMediationDebugger");
        mDebuggerShown++;
    }

    /** Run side: how many times the mediation debugger was opened. */
    public int debuggerShown() {
        return mDebuggerShown;
    }
}
