/*
 * Checks EwPolicySDK's play-time rules for a minor, and the timer that reports play-time changes
 * and shows health tips. Each case first sets the server clock through PolicyTestClock.serverTime,
 * which also reinitializes the SDK. Results therefore follow server time in GMT+8 rather than the
 * device clock. The stored birthday decides whether the rules apply at all.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import com.ixtafen.policy.PolicyTestClock.at
import com.ixtafen.policy.PolicyTestClock.serverTime
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.util.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameTimeTest {
    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    private var exits = 0
    private val exitListener = object : OnExitListener {
        override fun onExit() { exits++ }
    }

    @Before
    fun setUp() {
        // A school-age player (13 in 2025), as the auth dialog stores it.
        SharedPreferencesUtil.getSharePrefer(app).edit().putLong("user_birthday", at(2012, 5, 1)).apply()
    }

    @Test
    fun playWindowByDayHourAndHoliday() {
        // A weekday evening gives a minor no play time.
        serverTime(app, at(2025, 10, 9, 20, 30)) // Thursday
        assertFalse(EwPolicySDK.isGameTime(app))
        // Without a stored birthday the player counts as an adult. setUp() then puts the birthday
        // back for the rest of the test.
        SharedPreferencesUtil.getSharePrefer(app).edit().remove("user_birthday").apply()
        assertTrue("adults always play", EwPolicySDK.isGameTime(app))
        setUp()
        // Friday (GMT+8, by server time): 20:00-20:59 only
        for ((minute, expected) in listOf(19 * 60 + 59 to false, 20 * 60 to true, 20 * 60 + 59 to true, 21 * 60 to false)) {
            serverTime(app, at(2025, 10, 10, minute / 60, minute % 60))
            assertEquals("Friday $minute", expected, EwPolicySDK.isGameTime(app))
        }
        // Thursday 2 October is a holiday in the holiday server's data
        serverTime(app, at(2025, 10, 2, 20, 30))
        // The holiday answer arrives from a background request, so the check is polled until it
        // turns true.
        PolicyTestClock.await { EwPolicySDK.isGameTime(app) }
    }

    @Test
    fun autoTipsTimerNotifiesAtBoundariesAndShowsTipsOnce() {
        val changes = mutableListOf<Boolean>()
        // Joins the SDK's static listener list and is unregistered at the end, so it does not
        // outlive the test.
        val recorder = PolicyTestClock.recordGameTime(changes)
        val looper = shadowOf(Looper.getMainLooper())

        // Friday 19:30: the timer waits for 20:00 and then tells the start of play time
        serverTime(app, at(2025, 10, 10, 19, 30))
        // Auto tips are on, and exitListener is called when the tips' button is pressed.
        EwPolicySDK.Builder(app).willUseRealAuthPlugin().enableAutoShowHealthTipsDialog(exitListener).initialize()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        serverTime(app, at(2025, 10, 10, 20, 0))
        // The timer set at 19:30 is due 30 minutes later. Stopping 5 s short shows no change yet,
        // and 10 s more crosses the boundary.
        looper.idleFor(Duration.ofMinutes(30).minusSeconds(5))
        assertEquals(listOf<Boolean>(), changes)
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(true), changes)
        assertTrue("no tips in play time", ShadowDialog.getShownDialogs().isEmpty())

        // 20:00: the start itself sets the timer for 21:00 (a builder at 21:00 sets none); no
        // activity is resumed then, so the tips wait
        serverTime(app, at(2025, 10, 10, 21, 0))
        EwPolicySDK.Builder(app).willUseRealAuthPlugin().enableAutoShowHealthTipsDialog(exitListener).initialize()
        // Paused, so no activity is resumed when 21:00 comes and the tips are held back.
        activity.pause()
        looper.idleFor(Duration.ofMinutes(60).minusSeconds(10)) // 5 s have passed since 20:00
        assertEquals(listOf(true), changes)
        looper.idleFor(Duration.ofSeconds(10))
        assertEquals(listOf(true, false), changes)
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        // ... for the next resumed activity; both builders' trackers ask, one dialog shows
        activity.resume()
        // Only one dialog shows, although two builders registered trackers.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        // With the tips already showing, checkGameTime returns false and opens no second dialog.
        assertFalse(EwPolicySDK.checkGameTime(activity.get(), exitListener))
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        val tips = ShadowDialog.getLatestDialog()
        tips.findViewById<View>(R.id.ew_policy_i_know).performClick()
        looper.idle()
        // The tips' button calls the exit listener once and closes the dialog.
        assertEquals(1, exits)
        assertFalse(tips.isShowing)
        // once dismissed, a later check may show the tips again
        assertTrue(EwPolicySDK.checkGameTime(activity.get(), exitListener))
        ShadowDialog.getLatestDialog().dismiss()
        looper.idle()
        // Leaves the static listener list as it was for later tests.
        EwPolicySDK.unregisterGameTimeListener(recorder)
    }
}
