/*
 * Blocking GET of a JSON object from the config server over HttpURLConnection, with 10-second
 * connect and read limits, so it must run off the main thread.
 */
package com.ixtafen.config.util

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal object HttpUtil {

    /**
     * GETs the config server's URL plus [path]. Null on any failure, a non-200 answer or a body
     * that is not a JSON object.
     */
    fun getJson(path: String): JSONObject? {
        // The base URL can be overridden with the ewconfig.ixtafen.url JVM system property; path
        // is appended as given.
        val url = System.getProperty("ewconfig.ixtafen.url", "https://config.ixtafen.example/v1/remote_config") + path
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
        } catch (e: Exception) {
            null
        } finally {
            // Disconnect runs on every path, including the early non-200 return.
            connection?.disconnect()
        }
    }
}
