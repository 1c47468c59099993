/*
 * Drives the real-name authentication dialog and the LocalAuth helpers under Robolectric, checking
 * what reaches the listener and what EwPolicySDK reports afterwards. Each test shows a dialog
 * through showDialog and fills it through submit. It then reads the outcome from the shared
 * results list, the latest toast and whether the dialog still shows. PolicyTestClock.serverTime
 * fixes the time the SDK treats as now, which decides ages, school age and the game-time timer.
 * Online checks answer later, so those steps wait with PolicyTestClock.await instead of asserting
 * at once.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.EwPolicySDK.AuthMode
import com.ixtafen.policy.PolicyTestClock.at
import com.ixtafen.policy.PolicyTestClock.serverTime
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider
import com.ixtafen.policy.state.PolicySpState
import com.ixtafen.policy.util.LocalAuth
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.SharedPreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RealNameAuthTest {
    private val app: Application by lazy { RuntimeEnvironment.getApplication() }
    private val activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * Records listener calls in order, an AuthMode for each success and "exit" for onExit, so one
     * list assertion checks both what happened and how often.
     */
    private val results = mutableListOf<Any>()
    private val listener = object : OnPolicySupervisionDialogClickListener {
        override fun onAuthSuccess(authMode: AuthMode) { results += authMode }
        override fun onExit() { results += "exit" }
    }

    private val girl2012 = "11010520120501008X"
    private val boy1990 = "110105199003070017"

    /**
     * Fills both fields and clicks submit, the same path a player takes; the dialog must already
     * be showing for findViewById to find its views.
     */
    private fun submit(dialog: Dialog, name: String, idCardNo: String) {
        dialog.findViewById<TextView>(R.id.ew_policy_real_name).text = name
        dialog.findViewById<TextView>(R.id.ew_policy_id_card_no).text = idCardNo
        dialog.findViewById<View>(R.id.ew_policy_auth_submit).performClick()
    }

    private fun showDialog(): Dialog {
        EwPolicySDK.createRealNameAuthDialog(activity).setListener(listener).create().show()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun localAuthStoresStateThatInitializeRestores() {
        // A Tuesday that is no holiday: the school-age player gets no game-time timer.
        serverTime(app, at(2025, 5, 6))
        val dialog = showDialog()
        // This number differs from girl2012 only in its last character and is rejected before any
        // callback, leaving the dialog open.
        submit(dialog, "韩梅梅", "110105201205010080")
        assertEquals(activity.getString(R.string.ew_policy_auth_id_invalid), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        submit(dialog, "韩梅梅", girl2012)
        assertEquals(listOf<Any>(AuthMode.LocalIDCardNoAuth), results)
        assertFalse(dialog.isShowing)

        // a later start: nothing in memory, initialize reads what the dialog stored
        PolicyStateObj.authState = AuthMode.UnAuth
        // With the in-memory auth state cleared and the state swapped for a fresh store, the
        // assertions below pass only if initialize reloads what the dialog saved.
        PolicyStateObj.state.update(PolicySpState(app, "empty"))
        @Suppress("DEPRECATION")
        EwPolicySDK.initialize(app, EwConfigSDK.RemoteSource.UMENG)
        assertEquals(AuthMode.LocalIDCardNoAuth, EwPolicySDK.realNameAuthState())
        assertEquals(true, EwPolicySDK.isGirl(app))
        val birthday = EwPolicySDK.getUserBirthday(app)
        assertEquals(listOf(2012, Calendar.MAY, 1), listOf(birthday[Calendar.YEAR], birthday[Calendar.MONTH], birthday[Calendar.DAY_OF_MONTH]))
        // Worked age: born 2012-05-01 and now 2025-05-06, so the birthday has passed and the age
        // is 2025 - 2012 = 13.
        assertEquals(13, EwPolicySDK.getUserAge(app))
        assertTrue(EwPolicySDK.isSchoolAge(app))
    }

    @Test
    fun idNumberCheckAndAgeRules() {
        assertTrue(LocalAuth.isIdCardNo(girl2012))
        assertTrue(LocalAuth.isIdCardNo(boy1990))
        assertFalse("check digit", LocalAuth.isIdCardNo("110105199003070018"))
        assertFalse("30 February", LocalAuth.isIdCardNo("110105202502300029"))
        assertFalse("length", LocalAuth.isIdCardNo("11010519900307001"))
        assertTrue(LocalAuth.isGirl(girl2012))
        assertFalse(LocalAuth.isGirl(boy1990))

        // The two times sit a minute apart around the 18th birthday: at 23:59 the day before the
        // age is 17 and school age holds, and from midnight on the birthday 18 ends it.
        val born2007 = at(2007, 5, 1)
        serverTime(app, at(2025, 4, 30, 23, 59))
        assertEquals(17, LocalAuth.getUserAge(born2007))
        assertTrue(LocalAuth.isSchoolAge(born2007))
        serverTime(app, at(2025, 5, 1))
        assertEquals(18, LocalAuth.getUserAge(born2007))
        assertFalse(LocalAuth.isSchoolAge(born2007))
    }

    @Test
    fun onlineAuthThroughTokenAndIdService() {
        // The SDK reads its app id from this manifest meta-data key, set here on Robolectric's
        // package info.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            Bundle().apply { putString("ixtafen_app_id", "demo-app") }
        // Starts a local HTTP server and returns the base address the token URL below is built
        // from.
        val base = standin.StandInServer.start()
        // a provider that turns online checks off keeps the check local
        @Suppress("DEPRECATION")
        EwPolicySDK.showRealNameAuthDialog(activity, listener, object : OnlineAuthControlProvider {
            override fun isOnlineAuthEnable() = false
        })
        submit(ShadowDialog.getLatestDialog(), "李雷", boy1990)
        assertEquals(listOf<Any>(AuthMode.LocalIDCardNoAuth), results)

        // token service unreachable: the player is told and the dialog stays
        System.setProperty("ewpolicy.auth.token.url", "$base/policy/missing")
        val dialog = showDialog()
        submit(dialog, "李雷", boy1990)
        PolicyTestClock.await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ew_policy_auth_failed) }
        assertTrue(dialog.isShowing)

        // the ID service passes only a registered pair
        standin.StandInServer.start()
        // Maps the ID number to the only name the ID service accepts for it; the file is found
        // through the standin.policy.idcards property.
        val people = File.createTempFile("idcards", ".json").apply { deleteOnExit() }
        people.writeText("""{"$boy1990": "李雷"}""")
        System.setProperty("standin.policy.idcards", people.path)
        submit(dialog, "韩梅梅", boy1990)
        PolicyTestClock.await { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.ew_policy_auth_mismatch) }
        assertTrue(dialog.isShowing)
        assertEquals(1, results.size)
        submit(dialog, "李雷", boy1990)
        // Online success arrives asynchronously, so the test waits on the result count before
        // asserting.
        PolicyTestClock.await { results.size == 2 }
        System.clearProperty("standin.policy.idcards")
        assertEquals(AuthMode.DatabaseCompareAuth, results[1])
        assertEquals(AuthMode.DatabaseCompareAuth, EwPolicySDK.realNameAuthState())
        // The identity is read back after online auth as well: boy1990 gives false.
        assertEquals(false, EwPolicySDK.isGirl(app))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun schoolAgeAuthStartsTheGameTimeTimer() {
        val changes = mutableListOf<Boolean>()
        // Appends each reported Boolean to changes; it is unregistered at the end so later tests
        // get no callbacks.
        val recorder = PolicyTestClock.recordGameTime(changes)
        serverTime(app, at(2025, 10, 10, 20, 30)) // Friday
        submit(showDialog(), "韩梅梅", girl2012)
        assertEquals(listOf<Any>(AuthMode.LocalIDCardNoAuth), results)
        // Advances the main looper just past 30 minutes from 20:30, and exactly one change, false,
        // is reported; the extra five seconds let a task due at the 30-minute mark run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30).plusSeconds(5))
        assertEquals(listOf(false), changes)
        EwPolicySDK.unregisterGameTimeListener(recorder)
    }

    /** DebugSwitch reads debug.ewpolicy.skipAuth once; the empty instrumented package gives a fresh sandbox. */
    @Test
    @Config(instrumentedPackages = ["com.ixtafen.policy.skipsandbox"])
    fun skipAuthSwitchEndsAuthAsSkipped() {
        ShadowSystemProperties.override("debug.ewpolicy.skipAuth", "true")
        EwPolicySDK.createRealNameAuthDialog(activity).setListener(listener).create().show()
        assertEquals(listOf<Any>(AuthMode.SkippedAuth), results)
        assertEquals(AuthMode.SkippedAuth, EwPolicySDK.realNameAuthState())
        // The ?. form passes both when no dialog was ever shown and when one was shown and then
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog()?.isShowing == true)
        // The skip is also persisted: auth_state holds SkippedAuth's value, and the -1 default
        // makes a missing entry fail.
        assertEquals(AuthMode.SkippedAuth._value, SharedPreferencesUtil.getSharePreferValue(app, "auth_state", -1))
    }

    @Test
    fun exitAsksFirstAndHealthLinkOpensSystemDialog() {
        val dialog = showDialog()
        // The health-system link opens a second dialog on top; its acknowledge button closes only
        // that one.
        dialog.findViewById<View>(R.id.ew_policy_health_system).performClick()
        val health = ShadowDialog.getLatestDialog()
        assertNotSame(dialog, health)
        health.findViewById<View>(R.id.ew_policy_i_know).performClick()
        assertFalse(health.isShowing)

        // Exit first asks for confirmation; continue closes just the prompt and reports nothing.
        dialog.findViewById<View>(R.id.ew_policy_exit).performClick()
        val keepGoing = ShadowDialog.getLatestDialog()
        keepGoing.findViewById<View>(R.id.ew_policy_continue).performClick()
        assertFalse(keepGoing.isShowing)
        assertTrue(dialog.isShowing)
        assertTrue(results.isEmpty())

        dialog.findViewById<View>(R.id.ew_policy_exit).performClick()
        // The prompt uses the same ew_policy_exit id for its own button; confirming reports "exit"
        // once and closes the auth dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ew_policy_exit).performClick()
        assertEquals(listOf<Any>("exit"), results)
        assertFalse(dialog.isShowing)
    }
}
