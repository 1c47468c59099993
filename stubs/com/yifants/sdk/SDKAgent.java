// Stand-in for the Yifan SDK's SDKAgent (com.yifants.sdk): online params read from the JSON object
// file named by the system property standin.yifan.onlineparams; null when unset or not in it.
package com.yifants.sdk;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SDKAgent {
    public static String getOnlineParam(String key) {
        String path = System.getProperty("standin.yifan.onlineparams");
        if (path == null) return null;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            return json.has(key) ? json.optString(key) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
