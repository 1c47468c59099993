/*
 * Checks EwPolicySDK's smaller dialogs under Robolectric: the offline network dialog, the
 * school-age notice and the health tips. The network is switched off by clearing the shadow
 * ConnectivityManager's active network. Each button press is followed by idling the main looper,
 * so that dismissal and the callbacks posted there have run before the assertions.
 */
package com.ixtafen.policy

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.builder.NetworkAvailableBuilder
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.interf.OnNetworkErrorClickListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PolicyDialogsTest {

    private lateinit var activity: Activity
    /**
     * Records listener callbacks in order, so tests can check which fired and when.
     */
    private val calls = mutableListOf<String>()
    private val networkListener = object : OnNetworkErrorClickListener {
        override fun onClickIKnow() { calls += "iKnow" }
        override fun onGotoSetting() { calls += "setting" }
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    private fun goOffline() {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network info, the device counts as offline.
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    /**
     * Presses a button on the most recent dialog, then runs the main looper so that posted work
     * finishes.
     */
    private fun click(id: Int) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun networkDialogShowsOnlyWhenOffline() {
        val builder = EwPolicySDK.networkDialogBuilder(activity)
            .setListener(networkListener)
            .setOnShowListener { calls += "shown" }
            .setOnDismissListener { calls += "dismissed" }
        // While online, checking availability shows no dialog, so getLatestDialog stays null.
        assertTrue(EwPolicySDK.isNetworkAvailable(activity))
        assertTrue(builder.isNetworkAvailable())
        assertNull(ShadowDialog.getLatestDialog())

        goOffline()
        assertFalse(EwPolicySDK.isNetworkAvailable(activity))
        assertFalse(builder.isNetworkAvailable())
        shadowOf(Looper.getMainLooper()).idle()
        // Offline, create() shows the dialog, and the show listener fires first.
        assertTrue(builder.create().isShowing)
        click(R.id.ew_policy_goto_setting)
        // Go to settings opens the system Settings screen, tells the listener, then dismisses the
        // dialog.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertEquals(listOf("shown", "setting", "dismissed"), calls)
        // After dismissal, calling create() again returns a dialog that is not showing.
        assertFalse(builder.create().isShowing)
    }

    @Test
    fun networkAvailableBuilderBuildsItsDialog() {
        goOffline()
        // The lambda configures the network dialog builder that isAvailable() shows when offline.
        val available = NetworkAvailableBuilder(activity)
            .setDialogOnUnAvailable { it.setListener(networkListener) }
            .isAvailable()
        assertFalse(available)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        click(R.id.ew_policy_i_know)
        assertEquals(listOf("iKnow"), calls)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun schoolAgeDialogShowsTheAge() {
        EwPolicySDK.createSchoolAgeDialog(activity).setAge(13).show()
        val dialog = ShadowDialog.getLatestDialog()
        val msg = dialog.findViewById<TextView>(R.id.ew_policy_school_age_msg).text.toString()
        // The message includes the age passed to setAge.
        assertTrue(msg, msg.contains("13"))
        click(R.id.ew_policy_i_know)
        assertFalse(dialog.isShowing)

        @Suppress("DEPRECATION")
        EwPolicySDK.showSchoolAgeDialog(activity) { calls += "dismissed" }
        click(R.id.ew_policy_close)
        assertEquals(listOf("dismissed"), calls)
    }

    @Test
    fun healthTipsButtonsExit() {
        for (id in intArrayOf(R.id.ew_policy_i_know, R.id.ew_policy_close)) {
            // A fresh dialog is made on each pass. Both the I-know and close buttons call onExit
            // and dismiss, which gives two exits.
            val dialog = EwPolicySDK.getHealthTipsDialog(activity, object : OnExitListener {
                override fun onExit() { calls += "exit" }
            })
            dialog.show()
            click(id)
            assertFalse(dialog.isShowing)
        }
        assertEquals(listOf("exit", "exit"), calls)
    }
}
