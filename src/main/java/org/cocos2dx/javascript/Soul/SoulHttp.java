/*
 * Encodes a string map as a URL-encoded form body and posts it synchronously through one shared
 * OkHttpClient, returning the whole body as text. Network errors surface as IOException, and calls
 * must stay off the Android main thread.
 */
package org.cocos2dx.javascript.Soul;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking form posts over okhttp; each returns the response body as text.
 */
public class SoulHttp {

    private static final OkHttpClient mClient = new OkHttpClient();

    public static String postFormData(String url, Map<String, String> params) throws IOException {
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        return sendPost(url, builder.build());
    }

    public static String sendPost(String url, FormBody body) throws IOException {
        Request request = new Request.Builder().url(url).post(body).build();
        // try-with-resources closes the response after its body has been read. Any status, errors
        // included, returns its body text.
        try (Response response = mClient.newCall(request).execute()) {
            return response.body().string();
        }
    }
}
