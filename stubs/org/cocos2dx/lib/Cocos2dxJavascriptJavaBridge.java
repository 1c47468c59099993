// Stand-in for the Cocos engine's JS bridge: no script engine runs here, so each script call is
// logged and recorded, and a run reads what the game script would have received.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = new ArrayList<>();

    public static synchronized int evalString(String value) {
        Log.d("JsBridge", value);
        evaluated.add(value);
        return 1;
    }

    /** The script calls made so far, oldest first. */
    public static synchronized List<String> evaluated() {
        return new ArrayList<>(evaluated);
    }
}
