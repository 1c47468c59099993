// Stand-in for the Cocos engine's local storage (the script's localStorage): items kept in a
// SharedPreferences file of the game's context, so they last across starts.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLocalStorage {
    private static SharedPreferences prefs() {
        return Cocos2dxActivity.getContext().getApplicationContext()
                .getSharedPreferences("Cocos2dxLocalStorage", Context.MODE_PRIVATE);
    }

    public static void setItem(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static String getItem(String key) {
        return prefs().getString(key, null);
    }

    public static boolean hasKey(String key) {
        return prefs().contains(key);
    }

    public static int getLength() {
        return prefs().getAll().size();
    }

    /** The key at this index, keys in sorted order; null past the end. */
    public static String getKey(int index) {
        List<String> keys = new ArrayList<>(prefs().getAll().keySet());
        // Keys are sorted by name here, where the engine's SQLite-backed storage returns them in
        // insertion (rowid) order.
        Collections.sort(keys);
        return index >= 0 && index < keys.size() ? keys.get(index) : null;
    }
}
