/*
 * Tests the CUSTOM config source, whose online values come from the remote map that each test
 * fills through the provider set in setUp. start stores the params_config rules, starts
 * StandInServer, initialises CUSTOM and advances the main looper past the 200 ms delay, so the
 * rules are in force before any read. Each read asks the provider again, compares the answer with
 * the value last seen and runs the change listeners. tearDown clears the provider and both
 * listeners, which are shared static state, so one test cannot leak into the next.
 */
package com.ixtafen.config

import android.os.Looper
import com.ixtafen.config.core.ExtraConfigManager
import com.ixtafen.config.interf.OnParamChangeListener
import com.ixtafen.config.util.IxtafenParse
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.interf.OnParamsListener
import com.ixtafen.remote_config.interf.OnlineParamsProvider
import com.ixtafen.remote_config.shared_preferences.AnalyticsSharedPreferencesUtil
import com.ixtafen.remote_config.util.AnalyticsVersionInfo
import com.ixtafen.remote_config.bean.Condition
import com.ixtafen.remote_config.bean.Entry
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration

/** The params_config rules, listener resets, typed fallbacks, extra config and $random, on the CUSTOM source. */
@RunWith(RobolectricTestRunner::class)
class ConfigRulesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Backing map for the provider; a test changes a value here, and the next read sees it.
     */
    private val remote = HashMap<String, String>()

    @Before
    fun setUp() {
        EwConfigSDK.onlineParamsProvider = object : OnlineParamsProvider {
            override fun getOnlineParam(key: String) = remote[key]
        }
    }

    @After
    fun tearDown() {
        EwConfigSDK.onlineParamsProvider = null
        EwConfigSDK.onParamChangeListener = null
        EwAnalyticsSDK.onlineParamABController = null
    }

    private fun start(paramsConfig: String) {
        remote["params_config"] = paramsConfig
        StandInServer.start()
        EwConfigSDK.initialize(app, EwConfigSDK.CUSTOM)
        // CUSTOM reads its rules 200 ms after setup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
    }

    @Test
    fun changeValueRulesAndListenerResets() {
        val changes = mutableListOf<String>()
        EwConfigSDK.onParamChangeListener = object : OnParamChangeListener {
            override fun onParamValueChange(key: String, value: RemoteValue, oldValue: RemoteValue) {
                changes += "$key:$oldValue>$value"
                // Resetting to the old text inside onParamValueChange keeps the previous value.
                if (key == "listenerKeeps") value.resetValue(oldValue.asString())
            }
            override fun onParamInit(key: String, value: RemoteValue) {
                // onParamInit receives a key's first value even when no online value exists, and a
                // reset there makes fresh read 7.
                if (key == "fresh") value.resetValue(7)
            }
        }
        EwAnalyticsSDK.onlineParamABController = object : OnParamsListener {
            override fun onParamsInit(key: String, value: RemoteValue) {}
            override fun onParamsChange(key: String, value: RemoteValue, oldValue: RemoteValue) {
                if (key == "abPicks") value.resetValue("ab")
            }
            override fun onParamsLoaded() {}
        }
        // keep has change_value false and adopt has true; free, listenerKeeps and abPicks have no
        // rule at all.
        start("""{"keep": {"change_value": false}, "adopt": {"change_value": true}}""")
        val keys = listOf("keep", "adopt", "free", "listenerKeeps", "abPicks")
        keys.forEach { remote[it] = "1" }
        keys.forEach { assertEquals("1", EwConfigSDK.getStringValue(it)) }
        assertEquals(7, EwConfigSDK.getIntValue("fresh"))
        // A value set by a listener with no online value behind it is reported as LOCAL.
        assertEquals(EwAnalyticsSDK.ValueSource.LOCAL, EwConfigSDK["fresh"].source)

        // Second round, with 2 for every key: change_value false holds keep at its first value 1,
        // while true and no rule both adopt 2. listenerKeeps stays 1 through its reset, and the
        // A/B controller turns abPicks into ab while its source stays REMOTE.
        keys.forEach { remote[it] = "2" }
        assertEquals("1", EwConfigSDK.getStringValue("keep"))
        assertEquals("2", EwConfigSDK.getStringValue("adopt"))
        assertEquals("2", EwConfigSDK.getStringValue("free"))
        assertEquals("1", EwConfigSDK.getStringValue("listenerKeeps"))
        val ab = EwConfigSDK["abPicks"]
        assertEquals("ab" to EwAnalyticsSDK.ValueSource.REMOTE, ab.asString() to ab.source)
        // keep is missing because a change_value false key raises no change at all. abPicks is
        // recorded as ab, so the A/B controller ran before the change listener. distinct drops any
        // repeats left by the reads above.
        assertEquals(listOf("adopt:1>2", "free:1>2", "listenerKeeps:1>2", "abPicks:1>ab"), changes.distinct())
        // Outside the listeners a value can't be reset.
        assertFalse(ab.resetValue("x"))
        // getOnlineParam returns the provider's current raw value, 2 here, or null when the
        // provider has none.
        assertEquals("2", EwConfigSDK.getOnlineParam("adopt"))
        assertNull(EwConfigSDK.getOnlineParam("nothing"))
        assertNull("a local default is no online value", EwConfigSDK.getOnlineParam("fresh"))
    }

    @Test
    fun bindPropertySentWithRemoteValues() {
        val properties = mutableListOf<Pair<String, String>>()
        val events = object : OnEventActionListener {
            override fun onTrackEvent(event: String, params: HashMap<String, Any>?) {}
            override fun onAddProperty(propertyName: String, propertyValue: String) { properties += propertyName to propertyValue }
        }
        EwEventSDK.addOnEventActionListener(events)
        try {
            // bound sends the online value of bind_group as a user property on every read;
            // boundOnce sends bind_once only on its first read.
            start("""{"bound": {"bind_property": "bind_group"}, "boundOnce": {"bind_property": "bind_once", "bind_OnlyFirst": true}}""")
            remote += mapOf("bound" to "x", "boundOnce" to "y", "bind_group" to "A", "bind_once" to "B")
            EwConfigSDK.getStringValue("bound")
            EwConfigSDK.getStringValue("boundOnce")
            // After the group values change, the second reads send A2 for bound and nothing new
            // for boundOnce.
            remote += mapOf("bind_group" to "A2", "bind_once" to "B2")
            EwConfigSDK.getStringValue("bound")
            EwConfigSDK.getStringValue("boundOnce")
            assertEquals(listOf("bind_group" to "A", "bind_once" to "B", "bind_group" to "A2"),
                properties.filter { it.first.startsWith("bind_") })
        } finally {
            EwEventSDK.removeOnEventActionListener(events)
        }
    }

    @Test
    fun typedReadsFallBackToDefault() {
        // With empty rules, a typed read of text that does not parse falls back to the given
        // default, and so does a read of a missing key.
        start("{}")
        remote["word"] = "abc"
        assertEquals(5, EwConfigSDK.getIntValue("word", 5))
        assertEquals(2.5, EwConfigSDK.getDoubleValue("word", 2.5), 0.0)
        assertEquals("abc", EwConfigSDK.getStringValue("word"))
        assertEquals(8L, EwConfigSDK.getLongValue("missing", 8L))
        assertEquals(1.5f, EwConfigSDK.CUSTOM.getFloatValue("missingToo", 1.5f), 0f)
    }

    @Test
    @Config(instrumentedPackages = ["com.ixtafen.config.versionsandbox"]) // a fresh AnalyticsVersionInfo
    fun runningVersionOfAWholeWordIsRecorded() {
        // Version code 64 is set on the package before start, so initialisation records it as a
        // used version.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 64
        start("{}")
        assertTrue(AnalyticsVersionInfo.isUsedVersion(64))
    }

    @Test
    fun conditionalValuePicksFirstMatch() {
        // One second in the past: a limitEndTime entry whose time has passed is skipped, and an
        // entry whose start time has passed matches, so started wins over any.
        val past = System.currentTimeMillis() - 1000
        val value = RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, arrayListOf(
            Entry("ended", Condition(1, limitEndTime = true, time = past)),
            Entry("started", Condition(1, limitEndTime = false, time = past)),
            Entry("any", Condition(1))))
        assertEquals("started", value.asString())
    }

    @Test
    fun extraConfigDrawKeptAndBadDataClears() {
        var data = """{"params": {"tip": {"value": "none", "conditions": [{"name": "half", "range": [0, 100], "value": "all"}]}, "plain": 4}}"""
        // The lambda is read on each get, so reassigning data changes what get returns.
        val extra = ExtraConfigManager(app) { data }
        Thread.sleep(100) // its cache-loading thread
        // tip's only condition spans 0 to 100 and yields all, so the draw fell inside that range;
        // plain is a bare value read as 4.
        assertEquals("all" to "4", extra.get("tip")?.asString() to extra.get("plain")?.asString())
        // The draw for condition half is kept in shared preferences under conditionRandomMap.
        val draw = JSONObject(AnalyticsSharedPreferencesUtil.getSharePrefer(app).getString("conditionRandomMap", "{}")).getInt("half")
        // A range of only draw to draw plus one still matches, so the stored draw is reused and
        // not drawn again; a stored 37, for example, gives the range [37, 38].
        data = """{"params": {"tip": {"value": "none", "conditions": [{"name": "half", "range": [$draw, ${draw + 1}], "value": "same draw"}]}}}"""
        assertEquals("same draw", extra.get("tip")?.asString())
        data = "not json"
        // Data that does not parse, and data without a params object, both make get return null
        // instead of the last good value.
        assertNull(extra.get("tip"))
        data = """{"tip": "no params object"}"""
        assertNull(extra.get("tip"))
    }

    @Test
    fun randomDrawnOnceAndKept() {
        // The text is written with @ and swapped to $ by replace, because $random inside a Kotlin
        // string would start a template.
        val json = JSONObject("""{"type": "filters", "variables": {"bucket": {"@random": [0, 1000000]}, "ratio": {"@random": [0.5, 1.5]}},
            "filters": {"low": {"bucket": {"@lt": 500000}}},
            "parameters": {"p": {"defaultValue": "high", "conditionalValues": [{"filters": ["low"], "value": "low"}]}}}""".replace('@', '$'))
        val first = IxtafenParse().apply { initialize(app); parse(json) }
        val bucket = first.getValue("bucket") as Int
        // p is low only when the drawn bucket is under 500000, which is what the filter named low
        // tests.
        assertEquals(if (bucket < 500000) "low" else "high", first["p"]?.asString())
        val ratio = first.getValue("ratio") as Float // decimal bounds draw a Float
        assertTrue("$ratio", ratio >= 0.5f && ratio < 1.5f)
        Thread.sleep(5) // draws are seeded by the clock's milliseconds
        // A second parse by the same parser and a parse by a new one both return the first bucket
        // even though the clock has moved, so the draw is stored and not taken again.
        first.parse(json)
        val next = IxtafenParse().apply { initialize(app); parse(json) }
        assertEquals(bucket to bucket, first.getValue("bucket") to next.getValue("bucket"))
    }
}
