/*
 * Keeps one lazily created instance that holds the activity passed to init, for other classes to
 * fetch through getActivity. event logs the pair, quotes both strings with JSONObject.quote and
 * queues the resulting script on the GL thread. For example, name A with value x"y becomes
 * SDKWrapper.event("A","x\"y").
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

/**
 * The bridge back to the game script: each SDK result is handed to the script on the GL thread as
 * SDKWrapper.event(name, value).
 */
public class SDKWrapper {

    private static SDKWrapper mInstace = null;
    private Activity mActivity = null;

    public static SDKWrapper getInstance() {
        if (mInstace == null) {
            mInstace = new SDKWrapper();
        }
        return mInstace;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void event(String name, String value) {
        Log.d("SDKWrapper", "event " + name + " " + value);
        // Quoted as JSON strings so that any value text stays one script argument.
        String script = "SDKWrapper.event(" + JSONObject.quote(name) + "," + JSONObject.quote(value) + ")";
        // runOnGLThread only queues the call, so event returns before the script has run.
        Cocos2dxHelper.runOnGLThread(() -> Cocos2dxJavascriptJavaBridge.evalString(script));
    }
}
