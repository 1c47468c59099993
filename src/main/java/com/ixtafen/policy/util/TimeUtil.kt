/*
 * Keeps one offset between the local clock and server time: inspectTime restores it at start,
 * setServerTime replaces it after a probe, and curTime adds it unless the local-time debug switch
 * is on.
 */
package com.ixtafen.policy.util

import android.app.Application
import android.content.Context
import com.ixtafen.policy.log.PolicyLog

/**
 * Server time: the local clock corrected by the offset the server probe learnt.
 */
object TimeUtil {
    private const val KEY_OFFSET = "server_time_offset"

    @Volatile
    private var offset = 0L

    fun curTime(): Long = if (DebugSwitch.UseLocalTime) System.currentTimeMillis() else System.currentTimeMillis() + offset

    /**
     * Restores the offset of the last probe, so the time stays corrected before (or without) a new
     * probe.
     */
    fun inspectTime(application: Application) {
        offset = SharedPreferencesUtil.getSharePreferValue(application, KEY_OFFSET, 0L)
        PolicyLog.debug("inspectTime", "offset", offset, "localTime", DebugSwitch.UseLocalTime)
    }

    /**
     * Called with the time a server answered; the offset is kept for the next start.
     */
    fun setServerTime(context: Context, serverTime: Long) {
        // Example: a server time 1000 ms ahead of the device gives offset 1000; a fast device
        // clock gives a negative offset.
        offset = serverTime - System.currentTimeMillis()
        SharedPreferencesUtil.getSharePrefer(context).edit().putLong(KEY_OFFSET, offset).apply()
        PolicyLog.debug("setServerTime", serverTime, "offset", offset)
    }
}
