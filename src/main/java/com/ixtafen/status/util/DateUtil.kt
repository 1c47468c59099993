/*
 * Computes local day numbers, which are epoch days shifted by the default zone's raw offset, and
 * keeps a cached "today" that resists wall-clock changes. getToday recomputes only when the
 * clock's day differs from the cached one or nothing is cached yet. inspectDate then compares the
 * boot day derived from the clock with the boot day stored in the StatusPool. If they differ, it
 * counts days from the stored boot instant plus elapsedRealtime instead of trusting the clock.
 * Boot information is recorded again only when checkShutdownInfo detects a new boot.
 */
package com.ixtafen.status.util

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.ixtafen.status.imp.StatusPool
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    private var clockDate: Int = 0
    private var todayDate: Int = 0
    /**
     * Only the raw offset is added, not daylight saving; for example, 57,600,000 ms plus an offset
     * of 28,800,000 gives 86,400,000, which is day 1.
     */
    fun getDateNumberByTime(time: Long): Int {
        return ((time+TimeZone.getDefault().rawOffset)/24/3600/1000).toInt()
    }

    /**
     * Plain day count with no zone offset, used for durations measured from a stored boot instant.
     */
    fun getDaysByTime(time: Long): Int {
        return (time/24/3600/1000).toInt()
    }

    /**
     * Stores the boot day, plus the boot instant's distance in ms from the start of that local
     * day; booting at local 10:00 stores 36,000,000.
     */
    private fun setBootInfo(statusPool: StatusPool) {
        val bootOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime()
        val daysByTime = getDateNumberByTime(bootOffset)
        statusPool.set("bootDate", daysByTime)

        val bootTime = daysByTime*(24*3600*1000L) - TimeZone.getDefault().rawOffset
        statusPool.set("bootOffset", bootOffset - bootTime)
    }

    @Suppress("DEPRECATION")
    private fun checkShutdownInfo(context: Context, statusPool: StatusPool) : Boolean {
        // On API 24 and later, a new boot means the system boot count differs from the stored one
        // (0 if none is stored). Otherwise, or if the setting is missing, the stored shutdown flag
        // decides, and it defaults to true when absent.
        val isShutdown = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val bootCount = Settings.Global.getInt(context.contentResolver,
                    Settings.Global.BOOT_COUNT)
                val count = statusPool.getInt("bootCount") ?: 0
                if (count == bootCount) false else {
                    statusPool.set("bootCount", bootCount)
                    true
                }
            } catch (e: Settings.SettingNotFoundException) {
                statusPool.getBoolean("shutdown") ?: true
            }
        } else {
            statusPool.getBoolean("shutdown") ?: true
        }
        // After the flag is cleared, the fallback path reports no new boot until the shutdown key
        // is set to true again.
        if(isShutdown) {
            statusPool.set("shutdown", false)
            setBootInfo(statusPool)
        }
        return isShutdown
    }

    private fun inspectDate(context: Context, statusPool: StatusPool) {
        var bootDate = statusPool.getInt("bootDate") ?: 0

        val clockBootDate = getDateNumberByTime(System.currentTimeMillis() - SystemClock.elapsedRealtime())
        val clockCurrentDate = getDateNumberByTime(System.currentTimeMillis())

        // A mismatch means either the wall clock has moved since boot or the stored boot
        // information is stale; the latter is refreshed first when a new boot is detected.
        if(clockBootDate != bootDate ) {
            val isShutdown = checkShutdownInfo(context, statusPool)
            if (isShutdown) {
                bootDate = statusPool.getInt("bootDate") ?: 0
            }

            val bootOffset = statusPool.getLong("bootOffset") ?: 0L

            // Today is the stored boot day plus the whole days since that day's start; a boot
            // offset of 36,000,000 plus 60,000,000 ms of uptime is 96,000,000, which is one day
            // later.
            todayDate = bootDate + getDaysByTime(bootOffset + SystemClock.elapsedRealtime())
        } else {
            todayDate = clockCurrentDate
        }
        clockDate = clockCurrentDate
    }

    fun getDateString(date: Date) : String {
        return SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date)
    }

    /**
     * Both ends are counted, in local days, so two times on the same day give 1.
     */
    fun days(startDate: Date, endDate: Date): Int {
        return getDateNumberByTime(endDate.time) - getDateNumberByTime(startDate.time) + 1
    }

    /**
     * Any parse failure returns null instead of throwing.
     */
    fun parseDate(str: String) : Date? {
        return try {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str)
        } catch (e: Exception) {
            null
        }
    }

    fun getToday(context: Context, statusPool: StatusPool) : Int {
        val clockCurrentDate = getDateNumberByTime(System.currentTimeMillis())
        // A cached zero means nothing has been computed yet, so the first call always inspects.
        if (clockCurrentDate != clockDate || clockDate == 0 ||  todayDate == 0) {
            inspectDate(context, statusPool)
        }
        return todayDate
    }

}
