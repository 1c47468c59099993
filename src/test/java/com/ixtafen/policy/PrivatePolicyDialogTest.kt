/*
 * Drives the privacy-policy dialog that EwPolicySDK shows and checks its layouts, the stored
 * acceptance flag, the events it reports through EwEventSDK, and each disagree action. The
 * dialog's package is instrumented so that its timing windows follow ShadowSystemClock, which lets
 * tests move time between taps. setUp reloads the shared PolicyStateObj state from empty
 * preferences and registers an event listener. show() builds a dialog through the builder, idles
 * the looper until it is displayed, and returns it for clicks.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Rect
import android.os.Looper
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.policy.EwPolicySDK.DisagreeAction
import com.ixtafen.policy.EwPolicySDK.DisagreeState
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.policy.state.PolicySpState
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.SafeURLSpan
import org.cocos2dx.javascript.PrivacyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
// Instrumented so that the dialog's System.currentTimeMillis follows the test clock.
@Config(instrumentedPackages = ["com.ixtafen.policy.dialog"])
class PrivatePolicyDialogTest {

    private lateinit var activity: Activity
    private val calls = mutableListOf<String>()
    /**
     * Entries are "event:value", where value is the button_id parameter or else flags, as in
     * "button_click:privacy_confirm" or "popup_window:first_time". The value is "null" when
     * neither parameter is present.
     */
    private val events = mutableListOf<String>()
    private val listener = object : OnPrivatePolicyClickListener {
        override fun onAccept() { calls += "accept" }
        override fun onExit() { calls += "exit" }
    }
    private val eventListener = object : OnEventActionListener {
        override fun onTrackEvent(event: String, params: HashMap<String, Any>?) {
            events += "$event:" + (params?.get("button_id") ?: params?.get("flags"))
        }
        override fun onAddProperty(propertyName: String, propertyValue: String) {}
    }

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The shared state object outlives a test; reload it from this test's empty preferences.
        PolicyStateObj.state.update(PolicySpState(activity, "policy_state"))
        // EwEventSDK keeps its listeners statically, so tearDown removes this one.
        EwEventSDK.addOnEventActionListener(eventListener)
    }

    @After
    fun tearDown() {
        EwEventSDK.removeOnEventActionListener(eventListener)
    }

    private fun show(area: Int, state: DisagreeState = DisagreeState.OnBottom,
                     action: DisagreeAction = DisagreeAction.Exit, readBox: Boolean = false): Dialog {
        EwPolicySDK.createPrivatePolicyDialog(activity)
            .setPublishArea(area)
            .setDisagreeState(state)
            .setOnClickDisagreeAction(action)
            .setOnPrivatePolicyClickListener(listener)
            .apply { if (readBox) setReadCheckBoxVisible() }
            .show()
        // Runs the looper so the dialog is actually shown before it is looked up.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Laid out on the screen: the rows above Accept leave it room.
        assertTrue(dialog.findViewById<View>(R.id.ew_policy_accept).getGlobalVisibleRect(Rect()))
        return dialog
    }

    /**
     * With 0 ms, only tasks already due run; a positive ms also advances the looper clock.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun acceptStoresFlagReportsAndTellsListener() {
        // setUp's reload makes each test start with the policy not yet accepted.
        assertFalse(EwPolicySDK.isAcceptedPrivatePolicy())
        val dialog = show(EwPolicySDK.CN_CHINA)
        assertTrue(dialog.isShowing)
        dialog.click(R.id.ew_policy_accept)
        assertTrue(EwPolicySDK.isAcceptedPrivatePolicy())
        assertEquals(listOf("accept"), calls)
        assertTrue(events.contains("button_click:privacy_confirm"))
        assertFalse(dialog.isShowing)
        // The flag is stored: a fresh state read from preferences sees it.
        assertTrue(PolicySpState(activity, "policy_state").hasState(1L))
    }

    @Suppress("DEPRECATION")
    @Test
    fun deprecatedShowUsesTheCnLayout() {
        // Invisible removes the disagree button as GONE, and the check view shows that this is the
        // CN layout.
        EwPolicySDK.showPrivatePolicyDialog(activity, DisagreeState.Invisible, listener)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<View>(R.id.ew_policy_check) != null)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.ew_policy_disagree).visibility)
        dialog.click(R.id.ew_policy_accept)
        assertEquals(listOf("accept"), calls)
    }

    @Test
    fun firstTimeIsLoggedOnlyOnce() {
        // The first-time record spans areas: after the first GP show, even a CN show is logged as
        // non_first_time.
        show(EwPolicySDK.GP_OVERSEAS).dismiss()
        show(EwPolicySDK.GP_OVERSEAS).dismiss()
        show(EwPolicySDK.CN_CHINA)
        assertEquals(listOf("popup_window:first_time", "popup_window:non_first_time",
            "popup_window:non_first_time"), events.filter { it.startsWith("popup_window") })
    }

    @Test
    fun unreadBoxRefusesAcceptUntilTicked() {
        // The test clock starts near 0; move it past the toast's 2 s gap as a real clock is.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3))
        // readBox adds the read checkbox, which must be ticked before Accept works.
        val dialog = show(EwPolicySDK.CN_CHINA, readBox = true)
        val check = dialog.findViewById<View>(R.id.ew_policy_check)
        val checkBg = dialog.findViewById<View>(R.id.ew_policy_check_bg)
        assertEquals(View.VISIBLE, check.visibility)
        // Refused: a toast explains, privacy_confirm_invalid is logged, the listener hears
        // nothing, and the flag stays unset.
        dialog.click(R.id.ew_policy_accept)
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.ew_policy_private_policy_checkbox_toast),
            ShadowToast.getTextOfLatestToast())
        assertTrue(events.contains("button_click:privacy_confirm_invalid"))
        assertTrue(calls.isEmpty())
        assertFalse(EwPolicySDK.isAcceptedPrivatePolicy())
        // The flash (alpha keyframes ending at 0) runs 1500 ms after the refused tap.
        idle(1400)
        // At 1400 ms the checkbox background is still fully opaque. By 1500 ms the flash has ended
        // at alpha 0 and the view is INVISIBLE.
        assertEquals(1f, checkBg.alpha, 0f)
        idle(100)
        assertEquals(0f, checkBg.alpha, 0f)
        assertEquals(View.INVISIBLE, checkBg.visibility)

        // Ticking selects the check view, after which Accept goes through and closes the dialog.
        check.performClick()
        assertTrue(check.isSelected)
        dialog.click(R.id.ew_policy_accept)
        assertEquals(listOf("accept"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun onLeftChainsDisagreeBeforeAccept() {
        val onLeft = show(EwPolicySDK.GP_OVERSEAS, DisagreeState.OnLeft)
        val disagree = onLeft.findViewById<View>(R.id.ew_policy_disagree)
        val accept = onLeft.findViewById<View>(R.id.ew_policy_accept)
        // One row: Decline, the 12 dp gap, then Accept at twice Decline's width.
        assertTrue(disagree.width > 0)
        assertEquals(disagree.top, accept.top)
        // Decline's right edge plus the 12 dp gap in pixels is Accept's left edge, and Accept is
        // twice Decline's width to within 1 px.
        assertEquals(disagree.right + (12 * activity.resources.displayMetrics.density).toInt(), accept.left)
        assertEquals(accept.width / 2.0, disagree.width.toDouble(), 1.0)
    }

    @Test
    fun onLineCtrlFollowsRemoteConfig() {
        // Tells the layouts apart by the disagree button's constraint: rightToLeft is UNSET in the
        // bottom layout and points at Accept in the left layout.
        val disagreeParams = { d: Dialog -> d.findViewById<View>(R.id.ew_policy_disagree).layoutParams as ConstraintLayout.LayoutParams }
        // Without remote values: OnBottom keeps the XML layout, and the action is ShowDialog.
        val plain = show(EwPolicySDK.CN_CHINA, DisagreeState.OnLineCtrl, DisagreeAction.OnLineCtrl)
        assertEquals(ConstraintLayout.LayoutParams.UNSET, disagreeParams(plain).rightToLeft)
        plain.click(R.id.ew_policy_disagree)
        assertNotSame(plain, ShadowDialog.getLatestDialog())
        ShadowDialog.getLatestDialog().dismiss()

        // Remote state 4 names OnLineCtrl itself, so OnLeft; remote action 3 is ShowToast.
        val file = File.createTempFile("umeng", ".json").apply { deleteOnExit() }
        file.writeText("""{"ew_policy_disagree_state": "4", "ew_policy_disagree_action": "3"}""")
        // The property names the JSON file from which EwConfigSDK.UMENG reads its remote values.
        System.setProperty("standin.umeng.remoteconfig", file.path)
        try {
            EwConfigSDK.initialize(activity.application, EwConfigSDK.UMENG)
            // Polls for up to 100 rounds of 50 ms looper time plus a 10 ms sleep, about 6 s, until
            // the action value 3 has arrived.
            for (i in 0 until 100) {
                if (EwConfigSDK.UMENG.getIntValue("ew_policy_disagree_action") == 3) break
                idle(50)
                Thread.sleep(10)
            }
        } finally {
            // Cleared so that later tests read no remote values.
            System.clearProperty("standin.umeng.remoteconfig")
        }
        val online = show(EwPolicySDK.CN_CHINA, DisagreeState.OnLineCtrl, DisagreeAction.OnLineCtrl)
        // rightToLeft now points at Accept, which is the OnLeft layout, and the disagree tap only
        // shows the exit tip.
        assertEquals(R.id.ew_policy_accept, disagreeParams(online).rightToLeft)
        online.click(R.id.ew_policy_disagree)
        assertEquals(activity.getString(R.string.ew_policy_exit_policy_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(online.isShowing)
    }

    @Test
    fun disagreeExitCallsOnExit() {
        // Exit calls onExit at once and closes the dialog.
        val dialog = show(EwPolicySDK.CN_CHINA, action = DisagreeAction.Exit)
        dialog.click(R.id.ew_policy_disagree)
        assertEquals(listOf("exit"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun disagreeShowDialogGoesBackOrExits() {
        val dialog = show(EwPolicySDK.GP_OVERSEAS, action = DisagreeAction.ShowDialog)
        dialog.click(R.id.ew_policy_disagree)
        // The confirm dialog takes the policy dialog's place and hides it; in the GP area its back
        // button shows the GP text.
        val confirm = ShadowDialog.getLatestDialog()
        assertNotSame(dialog, confirm)
        assertFalse(dialog.isShowing)
        assertEquals(activity.getString(R.string.ew_policy_back_gp),
            confirm.findViewById<TextView>(R.id.ew_policy_back).text.toString())
        // Back closes the confirm dialog and shows the policy dialog again. A second disagree
        // opens a new confirm dialog, whose exit button calls onExit.
        confirm.click(R.id.ew_policy_back)
        assertFalse(confirm.isShowing)
        assertTrue(dialog.isShowing)

        dialog.click(R.id.ew_policy_disagree)
        val confirm2 = ShadowDialog.getLatestDialog()
        confirm2.click(R.id.ew_policy_exit)
        assertEquals(listOf("exit"), calls)
        assertFalse(confirm2.isShowing)
    }

    @Test
    fun showToastOverseasBecomesShowDialog() {
        // ShowToast is not used in the GP area: the tap opens a confirm dialog instead, and the
        // listener hears nothing.
        val dialog = show(EwPolicySDK.GP_OVERSEAS, action = DisagreeAction.ShowToast)
        dialog.click(R.id.ew_policy_disagree)
        assertNotSame(dialog, ShadowDialog.getLatestDialog())
        assertTrue(calls.isEmpty())
    }

    @Test
    fun showToastExitsOnSecondTapInsideWindow() {
        val dialog = show(EwPolicySDK.CN_CHINA, action = DisagreeAction.ShowToast)
        val tip = activity.getString(R.string.ew_policy_exit_policy_tip)
        // Timeline: the first toast comes at t, and a tap at t+300 ms is ignored. At t+2100 ms,
        // past the 2 s window, a new toast starts a new window. At t+2700 ms, 600 ms into that
        // window, the tap exits.
        dialog.click(R.id.ew_policy_disagree)
        assertEquals(tip, ShadowToast.getTextOfLatestToast())
        assertEquals(1, ShadowToast.shownToastCount())
        // Too soon: ignored, the window keeps its start.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300))
        dialog.click(R.id.ew_policy_disagree)
        assertEquals(1, ShadowToast.shownToastCount())
        // Too late: a new toast and a new window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1800))
        dialog.click(R.id.ew_policy_disagree)
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(calls.isEmpty())
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        dialog.click(R.id.ew_policy_disagree)
        assertEquals(listOf("exit"), calls)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun linksOpenPolicyAndTermsPages() {
        val dialog = show(EwPolicySDK.CN_CHINA)
        val msg = dialog.findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        val spans = (msg.text as Spanned).getSpans(0, msg.text.length, SafeURLSpan::class.java)
        // The message holds exactly two SafeURLSpan links, one for the policy and one for the
        // terms.
        assertEquals(2, spans.size)
        // Each link opens the game's policy page, which loads that page for the game's account.
        shadowOf(activity.application).checkActivities(true)
        val pages = spans.map { span ->
            span.onClick(msg)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(PrivacyActivity::class.java.name, activity.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
            val page = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
            // 250 ms of looper time lets the web view's posted load run.
            idle(250)
            // PrivacyActivity's content root holds the EwPolicyWebView as its first child.
            val web = page.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as EwPolicyWebView
            intent.dataString to shadowOf(web).lastLoadDataWithBaseURL.data
        }.toMap()
        val pkg = activity.packageName
        // GP_HUNDONG_SOULBOX is the account these pages are expected to show for this app.
        val account = EwPolicySDK.PolicyAccount.GP_HUNDONG_SOULBOX.accountName
        assertTrue(pages.getValue("ew://$pkg/privacy_policy").let { it.contains("<h3>Privacy Policy</h3>") && it.contains(account) })
        assertTrue(pages.getValue("ew://$pkg/terms_of_service").let { it.contains("<h3>Terms of Service</h3>") && it.contains(account) })
    }
}
