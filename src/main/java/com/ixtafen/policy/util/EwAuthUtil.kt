/*
 * Makes blocking HTTP calls with HttpURLConnection. A JSON POST exchanges the app id for an access
 * token. A GET then sends a card number and name as query parameters with that token as a bearer
 * header and parses the JSON reply. The app id comes from manifest meta-data. Failures come back
 * as null rather than exceptions, so callers must null-check each result, and these calls must run
 * off the Android main thread.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

object EwAuthUtil {

    /**
     * Returns the body of a 200 response, or otherwise the error-stream body, so an error payload
     * still comes back as a string; it returns null only when an exception occurs.
     */
    private fun getHttpString(urlStr: String, accessToken: String?): String? {
        var inputStream: InputStream? = null
        var inputStreamReader: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var urlConnection: HttpURLConnection? = null

        return try {
            val url = URL(urlStr)
            urlConnection = url.openConnection() as HttpURLConnection
            // The connect timeout is 5000 ms, and no read timeout is set.
            urlConnection.connectTimeout = 5000
            urlConnection.doInput = true
            urlConnection.doOutput = false
            urlConnection.requestMethod = "GET"
            // The token is interpolated, so a null token is sent as the text "Bearer null".
            urlConnection.setRequestProperty("Authorization", "Bearer $accessToken")
            // When there is no error body, errorStream is null, and the reader constructor then
            // throws, giving null.
            inputStream = if (urlConnection.responseCode == 200) urlConnection.inputStream else urlConnection.errorStream
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            bufferedReader = BufferedReader(inputStreamReader!!)
            val builder = StringBuilder()
            val buffer = CharArray(1024)
            // Reads 1024-character chunks until read returns -1 at end of stream.
            var count = bufferedReader.read(buffer)
            while (count != -1) {
                builder.append(buffer, 0, count)
                count = bufferedReader.read(buffer)
            }
            builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
                inputStreamReader?.close()
                bufferedReader?.close()
            } catch (_: IOException) {
            }
            // Sits outside the inner try, so it runs even if a close throws.
            urlConnection?.disconnect()
        }
    }

    private fun postHttpString(urlStr: String, body: String): String? {
        // Content-Length counts UTF-8 bytes, not characters, e.g. two CJK characters are 6 bytes.
        val bytes = body.toByteArray()
        var inputStream: InputStream? = null
        var bufferedReader: BufferedReader? = null
        var inputStreamReader: InputStreamReader? = null
        var urlConnection: HttpURLConnection? = null

        return try {
            val url = URL(urlStr)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 5000
            urlConnection.doInput = true
            urlConnection.doOutput = true
            urlConnection.requestMethod = "POST"
            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.setRequestProperty("Content-Length", bytes.size.toString())
            urlConnection.outputStream.write(bytes)

            // Any non-200 status returns null without reading an error body, unlike the GET
            // helper; finally still closes and disconnects.
            if (urlConnection.responseCode != 200) {
                return null
            }
            inputStream = urlConnection.inputStream
            inputStreamReader = InputStreamReader(inputStream, "UTF-8")
            bufferedReader = BufferedReader(inputStreamReader!!)
            val builder = StringBuilder()
            val buffer = CharArray(1024)
            var count = bufferedReader.read(buffer)
            while (count != -1) {
                builder.append(buffer, 0, count)
                count = bufferedReader.read(buffer)
            }
            builder.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            try {
                inputStream?.close()
                inputStreamReader?.close()
                bufferedReader?.close()
            } catch (_: IOException) {
            }
            urlConnection?.disconnect()
        }
    }

    fun gainAccessToken(appId: String): String? {
        val jsonObject = JSONObject()
        jsonObject.put("grant_type", "client_credentials")
        jsonObject.put("app_secret", appId)
        jsonObject.put("scope", "alarm")

        // The endpoint can be overridden with the ewpolicy.auth.token.url JVM system property;
        // otherwise the built-in default is used.
        val response = postHttpString(System.getProperty("ewpolicy.auth.token.url", "https://api.auth-service.example/token"), jsonObject.toString()) ?: return null

        return try {
            // A missing data object gives null, and a data object without access_token gives an
            // empty string.
            val data = JSONObject(response).optJSONObject("data")
            data?.optString("access_token", "")
        } catch (_: Exception) {
            null
        }
    }

    fun getEwAppId(context: Context): String? {
        val packageManager = context.packageManager
        val applicationInfo = packageManager.getApplicationInfo(context.packageName,
                PackageManager.GET_META_DATA)
        // Null when the manifest has no meta-data or no ixtafen_app_id entry.
        val bundle = applicationInfo.metaData ?: return null
        // Null when the entry is missing or is not a string.
        return bundle.getString("ixtafen_app_id")
    }

    fun getIdCardVerify(url: String, IDCardNo: String, IDCardName: String, token: String): JSONObject? {
        // The card number and name are appended as given, with no encoding step.
        val urlBuffer = StringBuffer(url)
                .append("?cardNo=")
                .append(IDCardNo)
                .append("&realName=")
                .append(IDCardName)
        // Any body is parsed, including an error body from a non-200 status; a body that is not
        // JSON gives null.
        val response = getHttpString(urlBuffer.toString(), token) ?: return null
        return try {
            JSONObject(response)
        } catch (_: Exception) {
            null
        }
    }
}
