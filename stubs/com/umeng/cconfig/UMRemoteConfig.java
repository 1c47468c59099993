// Stand-in for Umeng remote config (com.umeng.umsdk:abtest / cconfig). init() loads the values
// activated earlier (kept in the app's preferences, as the SDK caches them). With auto update on,
// the fetch runs next on the main looper: it reads the JSON object file named by the system
// property standin.umeng.remoteconfig (nothing happens when none is set or readable) and calls
// onFetchComplete; activeFetchConfig() makes the fetched values active and calls onActiveComplete.
package com.umeng.cconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UMRemoteConfig {
    private static UMRemoteConfig instance;
    private SharedPreferences cache;
    private JSONObject active = new JSONObject();
    private JSONObject fetched;
    private OnConfigStatusChangedListener listener;

    public static synchronized UMRemoteConfig getInstance() {
        if (instance == null) instance = new UMRemoteConfig();
        return instance;
    }

    public void init(Context context) {
        cache = context.getSharedPreferences("umeng_cconfig_standin", Context.MODE_PRIVATE);
        fetched = null;
        listener = null;
        try {
            active = new JSONObject(cache.getString("active", "{}"));
        } catch (Exception e) {
            active = new JSONObject();
        }
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
        if (settings.autoUpdateModeEnabled) new Handler(Looper.getMainLooper()).post(this::fetch);
    }

    private void fetch() {
        String path = System.getProperty("standin.umeng.remoteconfig");
        if (path == null) return;
        try {
            fetched = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return;
        }
        if (listener != null) listener.onFetchComplete();
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    /** Activates the fetched values, if any, else the cached ones stay active. */
    public void activeFetchConfig() {
        if (fetched != null) {
            active = fetched;
            fetched = null;
            if (cache != null) cache.edit().putString("active", active.toString()).apply();
        }
        if (listener != null) listener.onActiveComplete();
    }

    public String getConfigValue(String key) {
        return active.has(key) ? active.optString(key) : null;
    }
}
