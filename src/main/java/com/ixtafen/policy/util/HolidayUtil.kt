/*
 * Loads this year's holiday dates once in initialize, then answers isHoliday from memory; until a
 * list is parsed, every day counts as a working day. initialize blocks on the network, and
 * @Volatile publishes the new set to other threads.
 */
package com.ixtafen.policy.util

import android.app.Application
import com.ixtafen.policy.log.PolicyLog
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Public holidays of the server's year ("yyyy-MM-dd", GMT+8) from the holiday server.
 */
object HolidayUtil {
    @Volatile
    private var holidays: Set<String> = emptySet()

    /**
     * Loads this year's holidays; the last answer is kept in preferences and used when the server
     * can't be reached.
     */
    fun initialize(application: Application) {
        // The year comes from the server-corrected clock, so a device set to a wrong year still
        // asks for the right list.
        val year = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
            .apply { timeInMillis = TimeUtil.curTime() }[Calendar.YEAR]
        val key = "holidays_$year"
        val prefs = SharedPreferencesUtil.getSharePrefer(application)
        // Only a successful response refreshes the cached copy for that year; on failure the
        // cached copy is parsed instead, and with no cache the parse fails into the catch below.
        val body = request(System.getProperty("ewpolicy.holiday.url", "https://holiday.example/v1/holidays") + "?year=$year")?.also {
            prefs.edit().putString(key, it).apply()
        } ?: prefs.getString(key, "")
        try {
            val days = JSONObject(body).getJSONArray("holidays")
            holidays = (0 until days.length()).map { days.getString(it) }.toSet()
        } catch (e: Exception) {
            // A failed parse leaves the previous set in place, which is empty on first run.
            PolicyLog.warn("HolidayUtil", "holidays of $year unavailable", e.message)
        }
    }

    /**
     * Calendar months start at 0, hence +1; Locale.US keeps the digits ASCII to match the stored
     * strings.
     */
    fun isHoliday(cal: Calendar): Boolean = String.format(Locale.US, "%04d-%02d-%02d",
        cal[Calendar.YEAR], cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH]) in holidays

    private fun request(url: String): String? {
        var connection: HttpURLConnection? = null
        return try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            if (connection.responseCode == 200) connection.inputStream.bufferedReader().use { it.readText() } else null
        } catch (e: Exception) {
            PolicyLog.warn("HolidayUtil", "holiday request failed", e.message)
            null
        } finally {
            connection?.disconnect()
        }
    }
}
