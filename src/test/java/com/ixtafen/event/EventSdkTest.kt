/*
 * Drives EwEventSDK under Robolectric and checks what reaches each receiver. The receivers are the
 * registered OnEventActionListener, FirebaseAnalytics, MobclickAgent and YFDataAgent, and each
 * keeps a list of what it was sent. setUp registers the listener before initialize, and tearDown
 * undoes the static settings that tests change. Tests clear the recorded sends before acting, then
 * compare the lists by event name or by parameters.
 */
package com.ixtafen.event

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixtafen.event.analytics.AnalyticsManager
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.exception.EwAnalyticsException
import com.ixtafen.remote_config.interf.OnAnalyticsListener
import com.ixtafen.remote_config.shared_preferences.AnalyticsSharedPreferencesUtil
import com.ixtafen.status.EwStatusSDK
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EventSdkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val firebase get() = FirebaseAnalytics.getInstance(app)
    /**
     * Holds each event name with its parameter map as the listener received it. The map is null
     * when the event had no parameters.
     */
    private val tracked = mutableListOf<Pair<String, Map<String, Any>?>>()
    private val properties = mutableListOf<Pair<String, String>>()
    private val listener = object : OnEventActionListener {
        override fun onTrackEvent(event: String, params: HashMap<String, Any>?) { tracked += event to params }
        override fun onAddProperty(propertyName: String, propertyValue: String) { properties += propertyName to propertyValue }
    }

    @Before
    fun setUp() {
        // Registered before initialize, because initialize itself logs ew_app_open and the first
        // test looks for that event.
        EwEventSDK.addOnEventActionListener(listener)
        EwEventSDK.initialize(app, arrayOf(EwEventSDK.FIREBASE, EwEventSDK.UMENG, EwEventSDK.YIFAN))
    }

    @After
    fun tearDown() {
        EwEventSDK.removeOnEventActionListener(listener)
        // The listener list, the Umeng switch and the manager are static, so anything left here
        // would leak into the next test.
        EwEventSDK.onAnalyticsListener = null
        AnalyticsManager.disableUmengLog = false
        clearSent()
    }

    /**
     * Empties only the event records; properties is cleared by the test that uses it.
     */
    private fun clearSent() {
        tracked.clear()
        firebase.events.clear()
        MobclickAgent.events.clear()
        YFDataAgent.events.clear()
    }

    /**
     * Turns a Firebase Bundle into a map so it can be compared with the other receivers' parameter
     * maps.
     */
    private fun Bundle.toMap() = keySet().associateWith { get(it) }

    @Test
    fun initializeLogsAppOpenWithFirstVersionAndChannel() {
        assertTrue(tracked.any { it.first == "ew_app_open" })
        assertTrue(firebase.events.any { it[0] == "ew_app_open" })
        assertTrue(YFDataAgent.events.any { it[0] == "ew_app_open" })
        // Read back from the SDK's stored properties, which initialize filled in.
        assertEquals("1.0.0", EwEventSDK.propertyValue("ew_first_version"))
        assertEquals("googleplay", EwEventSDK.propertyValue("ew_channel"))
        assertEquals("googleplay", firebase.userProperties["ew_channel"])
        assertEquals("googleplay", EwStatusSDK.getString("ew_channel"))
    }

    @Test
    fun defaultParametersMergeByLogEventForm() {
        clearSent()
        EwEventSDK.addDefaultEventParameters(app, "a", 1)
        EwEventSDK.addDefaultEventParameters(app, "b", 2)
        EwEventSDK.logEvent(app, "plain")
        EwEventSDK.logEvent(app, "bundle", Bundle().apply { putInt("b", 5) })
        EwEventSDK.logEvent(app, "map", mapOf("c" to "x"))
        EwEventSDK.removeDefaultEventParameters(app, "a")
        EwEventSDK.removeDefaultEventParameters(app, "b")
        EwEventSDK.logEvent(app, "bare")

        // Traced: "plain" gets both defaults, and "bundle" has its own b=5 override the default 2.
        // "map" adds c to the defaults. Once both defaults are removed, "bare" carries null
        // parameters, which Firebase receives as an empty Bundle.
        val expected = listOf(mapOf("a" to 1, "b" to 2), mapOf("a" to 1, "b" to 5), mapOf("a" to 1, "b" to 2, "c" to "x"), null)
        assertEquals(expected, tracked.map { it.second })
        assertEquals(expected, MobclickAgent.events.map { it[1] })
        assertEquals(expected, YFDataAgent.events.map { it[1] })
        // Firebase merges the defaults it was given itself
        assertEquals(expected.map { it ?: emptyMap() }, firebase.events.map { (it[1] as Bundle).toMap() })
    }

    @Test
    fun onlyThisPlatformAndDisableUmengLogChooseReceivers() {
        clearSent()
        // YIFAN.logEvent sends only to YFDataAgent, yet the listener still hears it, which makes
        // four tracked events in all.
        EwEventSDK.YIFAN.logEvent(app, "yifan_only")
        EwEventSDK.disableUmengLog()
        EwEventSDK.logEvent(app, "no_umeng")
        // An explicit UMENG call reaches MobclickAgent even after disableUmengLog, which only
        // drops Umeng from the all-platform logEvent.
        EwEventSDK.UMENG.logEvent(app, "umeng_only")
        EwEventSDK.logEvent(app, "still_no_umeng")

        assertEquals(listOf("no_umeng", "still_no_umeng"), firebase.events.map { it[0] })
        assertEquals(listOf("umeng_only"), MobclickAgent.events.map { it[0] })
        assertEquals(listOf("yifan_only", "no_umeng", "still_no_umeng"), YFDataAgent.events.map { it[0] })
        assertEquals(4, tracked.size)
    }

    @Test
    fun userPropertyStoredOnlyWhenItsTextChangesAndRestoredAfterRestart() {
        var writes = 0
        // Counts writes of the stored property map, to show that an unchanged value is not written
        // again.
        val spListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> if (key == "properties_map") writes++ }
        AnalyticsSharedPreferencesUtil.getSimpleSharePrefer(app).registerOnSharedPreferenceChangeListener(spListener)
        properties.clear()
        EwEventSDK.setUserProperty(app, "lv", 3)
        // Int 3 and "3" have the same text, so this call writes nothing. That gives three calls
        // and two writes, yet the listener hears all three.
        EwEventSDK.setUserProperty(app, "lv", "3")
        EwEventSDK.setUserProperty(app, "lv", 4)

        assertEquals(2, writes)
        assertEquals(listOf("lv" to "3", "lv" to "3", "lv" to "4"), properties)
        // Firebase holds the text form of the value, while YFDataAgent and EwStatusSDK keep the
        // Int.
        assertEquals("4", firebase.userProperties["lv"])
        assertEquals(4, YFDataAgent.userProperties["lv"])
        assertEquals(4, EwStatusSDK.getInt("lv"))

        // A second initialize, with Firebase only, reloads the property map from preferences, so
        // lv is still "4".
        EwEventSDK.initialize(app, arrayOf(EwEventSDK.FIREBASE))
        assertEquals("4", EwEventSDK.propertyValue("lv"))
        assertTrue("lv" in EwEventSDK.propertyNames())
        assertEquals("4", EwEventSDK.propertiesMap()["lv"])
    }

    @Test
    @Config(instrumentedPackages = ["com.ixtafen.event.analytics"]) // its clock follows Robolectric's
    fun screenEventCountsVisitsFrom5sTo3h() {
        // Built but not created; only onResume and onPause below drive the screen timing.
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        clearSent()
        // Visits last 4, 5, 10800 and 10801 seconds. Only 5 and 10800 produce ew_screen, so both
        // bounds, 5 s and 3 h, are inclusive.
        for (seconds in listOf(4L, 5L, 10800L, 10801L)) {
            EwEventSDK.onResume(activity)
            ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
            EwEventSDK.onPause(activity)
        }
        EwEventSDK.onDestroy(activity)

        assertEquals(listOf("ew_screen", "ew_screen"), tracked.map { it.first })
        assertEquals(listOf(5, 10800), tracked.map { it.second!!["use_time"] })
        // The view parameter is "Activity", the simple name of the activity's class.
        assertEquals("Activity", tracked[0].second!!["view"])
        // onDestroy is forwarded to YFDataAgent's lifecycle calls.
        assertEquals("destroy", YFDataAgent.lifecycleCalls.last())
    }

    @Test
    fun logSwitchAdjustAndMissingPlatform() {
        EwEventSDK.setLogEnabled(true)
        // One switch turns on logging for both UMConfigure and YFDataAgent.
        assertTrue(UMConfigure.logEnabled && YFDataAgent.logSwitch)
        EwEventSDK.setLogEnabled(false)
        EwEventSDK.trackAdjustEvent("token1")
        // trackAdjustEvent hands the event token to Adjust.
        assertEquals("token1", Adjust.tracked().last().eventToken)

        // Yifan's library made absent for the manager that checks the targets
        val manager = EwEventSDK::class.java.getDeclaredField("defaultImp").apply { isAccessible = true }.get(null)
        val support = AnalyticsManager::class.java.getDeclaredField("supportYifan").apply { isAccessible = true }
        // A known target list, so the rejected assignment can be shown to leave it untouched.
        EwEventSDK.targetEventPlatforms = arrayOf(EwEventSDK.FIREBASE)
        support.set(manager, false)
        try {
            assertThrows(EwAnalyticsException::class.java) {
                // Asking for YIFAN while it is unsupported throws, and the earlier targets stay as
                // they were.
                EwEventSDK.targetEventPlatforms = arrayOf(EwEventSDK.UMENG, EwEventSDK.YIFAN)
            }
            assertArrayEquals(arrayOf(EwEventSDK.FIREBASE), EwEventSDK.targetEventPlatforms)
        } finally {
            // Restored even when an assertion fails, since the same manager serves every later
            // test.
            support.set(manager, true)
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun deprecatedFacadeForwardsEventCalls() {
        // The deprecated facade sets up Umeng only, so Firebase and YFDataAgent receive nothing
        // below.
        EwAnalyticsSDK.initializeEvent(app, arrayOf(EwAnalyticsSDK.AnalyticsPlatform.UMENG))
        val heard = mutableListOf<Pair<String, Map<String, Any>?>>()
        EwAnalyticsSDK.setAnalyticsListener(object : OnAnalyticsListener {
            override fun onTrackEvent(event: String, params: HashMap<String, Any>?) { heard += event to params }
            override fun onAddProperty(propertyName: String, propertyValue: String) {}
        })
        clearSent()
        // The facade turns every value into text, null included: 2 becomes "2" and null becomes
        // "null".
        EwAnalyticsSDK.logEvent(app, "legacy", mapOf<String, Any?>("n" to 2, "z" to null))
        // Named arguments become the ad_id and ad_provider parameters, or order_id and price for a
        // purchase.
        EwAnalyticsSDK.onAdEvent(app, "ad_show", adId = "id1", adProvider = "max")
        EwAnalyticsSDK.onPurchaseEvent(app, "buy", orderId = "o1", price = "0.99")
        EwAnalyticsSDK.setUserProperty(app, "vip", "yes")

        assertEquals(listOf("legacy" to mapOf("n" to "2", "z" to "null"),
            "ad_show" to mapOf("ad_id" to "id1", "ad_provider" to "max"),
            "buy" to mapOf("order_id" to "o1", "price" to "0.99")), heard)
        assertEquals(listOf("legacy", "ad_show", "buy"), MobclickAgent.events.map { it[0] })
        assertTrue(firebase.events.isEmpty() && YFDataAgent.events.isEmpty())
        assertEquals("yes", EwAnalyticsSDK.propertyValue("vip"))
    }
}
