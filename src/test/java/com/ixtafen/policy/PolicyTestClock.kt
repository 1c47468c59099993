/*
 * Helpers shared by the policy tests. They build GMT+8 timestamps, set the server time that
 * EwPolicySDK reads, record game-time changes, and poll the main looper until a condition holds.
 */
package com.ixtafen.policy

import android.app.Application
import android.os.Looper
import com.ixtafen.policy.interf.OnGameTimeChangeListener
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import standin.PolicyRoutes
import standin.StandInServer
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

/**
 * Test helpers: GMT+8 times, and the server time set on the stand-in's time probe.
 */
internal object PolicyTestClock {
    /**
     * Month is 1-based here and shifted for Calendar. clear() zeroes seconds and milliseconds, so
     * at(y, m, d, 20, 30) is exactly 20:30:00.000 in GMT+8.
     */
    fun at(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0): Long =
        Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).apply {
            clear()
            set(year, month - 1, day, hour, minute)
        }.timeInMillis

    /** Sets the stand-in's clock and lets initialize() probe it, as a start of the app would. */
    fun serverTime(app: Application, time: Long) {
        StandInServer.start()
        // StandInServer is started, and PolicyRoutes is given the time it answers with.
        PolicyRoutes.setClock(time)
        EwPolicySDK.Builder(app).willUseRealAuthPlugin().initialize()
        // Waits until curServerTime is within 5 s of the time that was set, so later checks see
        // the new clock.
        await { abs(EwPolicySDK.curServerTime() - time) < 5000 }
    }

    /** A registered game-time listener that adds each change to changes. */
    fun recordGameTime(changes: MutableList<Boolean>) = object : OnGameTimeChangeListener {
        override fun onGameTimeChange(isGameTime: Boolean) { changes += isGameTime }
    }.also { EwPolicySDK.registerGameTimeListener(it) }

    /** Runs the main looper until cond holds (background threads post their answers there). */
    fun await(cond: () -> Boolean) {
        // Sets a wall-clock limit of 10 s. Each round idles the looper and sleeps 10 ms so that
        // answers from other threads can arrive.
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
