/*
 * Checks connectivity and probes a server with HEAD requests, using the first valid Date header to
 * correct TimeUtil's clock. isServerEnable can block about ten seconds per try, so it belongs off
 * the main thread.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager
import com.ixtafen.policy.log.PolicyLog
import java.net.HttpURLConnection
import java.net.URL

object PolicyHttpUtil {

    /**
     * True when the device has a connected network.
     */
    @Suppress("DEPRECATION")
    fun getNetworkState(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    /**
     * Asks url up to tries times; the first answer with a Date header gives TimeUtil the server's
     * time and returns true.
     */
    fun isServerEnable(url: String, tries: Int, context: Context): Boolean {
        repeat(tries) {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                connection.requestMethod = "HEAD"
                // Any HTTP status counts, even an error page, as long as a Date header came back;
                // a failed status or a missing date (0) moves on to the next try.
                if (connection.responseCode > 0 && connection.date > 0) {
                    TimeUtil.setServerTime(context, connection.date)
                    return true
                }
            } catch (e: Exception) {
                PolicyLog.warn("PolicyHttpUtil", "server probe failed", url, e.message)
            } finally {
                connection?.disconnect()
            }
        }
        return false
    }
}
