/*
 * Tests each remote source end to end. The file named by a standin system property supplies the
 * source's values; the test then initialises the source and waits for the params-loaded listener
 * before reading. waitLoaded alternates looper time with short sleeps, which lets other threads
 * run between steps. tearDown removes the listener from every source and clears the properties, so
 * no test sees another's data.
 */
package com.ixtafen.config

import android.os.Looper
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.interf.OnParamsListener
import com.ixtafen.remote_config.interf.OnlineJsonProvider
import com.ixtafen.remote_config.interf.OnlineParamsProvider
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.status.EwStatusSDK
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration

/** One read per source, after its params are loaded, as an app uses EwConfigSDK. */
@RunWith(RobolectricTestRunner::class)
class ConfigSourcesTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Counts loaded callbacks; each test that waits expects exactly one.
     */
    private var loaded = 0
    private val loadedListener = object : OnParamsLoadedListener {
        override fun onParamsLoaded() { loaded++ }
    }

    @After
    fun tearDown() {
        // Sources keep their listeners across Builders: drop ours.
        EwConfigSDK.RemoteSource.values().forEach { it.removeOnParamsLoadedListener(loadedListener) }
        listOf("standin.firebase.remoteconfig", "standin.umeng.remoteconfig", "standin.yifan.onlineparams", "standin.ixtafen.config")
            .forEach { System.clearProperty(it) }
    }

    private fun serve(property: String, json: String) {
        val file = File.createTempFile("config", ".json").apply { deleteOnExit(); writeText(json) }
        System.setProperty(property, file.path)
    }

    private fun initialize(source: EwConfigSDK.RemoteSource) {
        StandInServer.start()
        EwConfigSDK.initialize(app, source)
        EwConfigSDK.addOnParamsLoadedListener(loadedListener)
    }

    private fun waitLoaded() {
        // Runs at most 200 rounds of 50 ms looper time plus a 20 ms sleep, about 14 s in all. It
        // returns as soon as one callback is counted; on timeout the test's own asserts fail.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (loaded > 0) return
            Thread.sleep(20)
        }
    }

    @Test
    fun firebaseValuesReadAfterFetchAndActivate() {
        serve("standin.firebase.remoteconfig", """{"coins": "15", "ratio": "0.5"}""")
        initialize(EwConfigSDK.FIREBASE)
        waitLoaded()
        assertEquals(1, loaded)
        assertEquals(DataManager.LOADED, EwConfigSDK.loadState())
        assertEquals(15, EwConfigSDK.getIntValue("coins"))
        // Served values are strings, parsed by the typed getters: 15 as an Int and 0.5 as a
        // Double.
        assertEquals(0.5, EwConfigSDK.getDoubleValue("ratio"), 0.0)
        // absent is not served, so the default dflt comes back.
        assertEquals("dflt", EwConfigSDK.getStringValue("absent", "dflt"))
    }

    @Test
    fun umengValuesYieldToExtraConfig() {
        val extra = """{"params": {"title": "from extra"}}"""
        // The Umeng payload carries ew_extra_config as a JSON string beside the plain keys.
        serve("standin.umeng.remoteconfig", JSONObject(mapOf("ew_extra_config" to extra, "title" to "from umeng", "speed" to "3")).toString())
        initialize(EwConfigSDK.UMENG)
        waitLoaded()
        assertEquals(1, loaded)
        // title is in both places, and the params object of the extra config wins over Umeng's own
        // value; speed exists only in Umeng.
        assertEquals("from extra", EwConfigSDK.getStringValue("title"))
        assertEquals(3L, EwConfigSDK.UMENG.getLongValue("speed"))
    }

    @Test
    fun yifanOnlineParamsRead() {
        serve("standin.yifan.onlineparams", """{"level": "7", "on": "true"}""")
        initialize(EwConfigSDK.YIFAN)
        waitLoaded()
        assertEquals(1, loaded)
        assertEquals(7L, EwConfigSDK.getLongValue("level"))
        // The text true reads as a boolean.
        assertTrue(EwConfigSDK.getBooleanValue("on"))
    }

    @Test
    @Suppress("DEPRECATION")
    fun customProviderThroughDeprecatedCalls() {
        var paramsLoaded = false
        // These deprecated EwAnalyticsSDK setters feed the same state that EwConfigSDK exposes,
        // which is why finally clears EwConfigSDK's provider and listener.
        EwAnalyticsSDK.setOnlineParamsProvider(object : OnlineParamsProvider {
            override fun getOnlineParam(key: String) = if (key == "gift") "42" else null
        })
        EwAnalyticsSDK.setOnlineParamsListener(object : OnParamsListener {
            override fun onParamsInit(key: String, value: RemoteValue) {}
            override fun onParamsChange(key: String, value: RemoteValue, oldValue: RemoteValue) {}
            override fun onParamsLoaded() { paramsLoaded = true }
        })
        try {
            EwAnalyticsSDK.initializeConfig(app, EwAnalyticsSDK.RemoteSource.CUSTOM)
            // 250 ms of looper time covers CUSTOM's 200 ms delay before its params load.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            assertTrue(paramsLoaded)
            assertEquals(42, EwAnalyticsSDK.getIntValue("gift"))
            // The provider's 42 reads as REMOTE through both the typed and the raw reads.
            assertEquals("42", EwAnalyticsSDK.get("gift").asString())
            assertEquals(EwAnalyticsSDK.ValueSource.REMOTE, EwAnalyticsSDK.get("gift").source)
            assertEquals(9f, EwAnalyticsSDK.getFloatValue("none", 9f), 0f)
        } finally {
            EwConfigSDK.onlineParamsProvider = null
            EwConfigSDK.onParamsListener = null
        }
    }

    @Test
    @Suppress("DEPRECATION")
    fun customOnlineJsonRead() {
        EwAnalyticsSDK.setOnlineJsonProvider(object : OnlineJsonProvider {
            // A whole JSON object replaces per-key answers; coins is a JSON number and still reads
            // through getIntValue.
            override val onlineJson = JSONObject("""{"title": "from json", "coins": 25}""")
        })
        try {
            initialize(EwConfigSDK.CUSTOM)
            waitLoaded()
            assertEquals("from json", EwConfigSDK.CUSTOM.getStringValue("title"))
            assertEquals(25, EwConfigSDK.CUSTOM.getIntValue("coins"))
            // absent is missing from the JSON, so the default 4 comes back.
            assertEquals(4, EwConfigSDK.CUSTOM.getIntValue("absent", 4))
        } finally {
            EwConfigSDK.onlineJsonProvider = null
        }
    }

    @Test
    fun ixtafenValueFollowsStatusAtOnce() {
        // ${'$'} writes a literal $ inside the raw string, so the filter reads $gte 5 on
        // level_test.
        serve("standin.ixtafen.config", """{"type": "filters",
            "filters": {"high": {"level_test": {"${'$'}gte": 5}}},
            "parameters": {"bonus": {"defaultValue": 10, "conditionalValues": [{"filters": ["high"], "value": 50}]}}}""")
        // The status value starts at 1, below the filter's 5, so bonus reads its default 10.
        EwStatusSDK.SESSION["level_test"] = 1
        initialize(EwConfigSDK.IXTAFEN)
        waitLoaded()
        assertEquals(10, EwConfigSDK.getIntValue("bonus"))
        EwStatusSDK.SESSION["level_test"] = 5
        // Changing SESSION alone moves bonus to 50 on the next read, with no reload, so filters
        // are evaluated at read time.
        assertEquals(50, EwConfigSDK.getIntValue("bonus"))
    }

    @Test
    fun ixtafenFiltersEvaluatedAndAbtestReported() {
        val properties = mutableListOf<Pair<String, String>>()
        val events = object : OnEventActionListener {
            override fun onTrackEvent(event: String, params: HashMap<String, Any>?) {}
            override fun onAddProperty(propertyName: String, propertyValue: String) { properties += propertyName to propertyValue }
        }
        EwEventSDK.addOnEventActionListener(events)
        // never requires web and fails; the $in list of android holds the session's android. skin
        // therefore takes its second conditional value, and since that value is an A/B test, it
        // reports skin_exp with the variant green as a user property.
        serve("standin.ixtafen.config", """{"type": "filters",
            "filters": {"android": {"ew_platform_test": {"${'$'}in": ["android", "ios"]}}, "never": {"ew_platform_test": "web"}},
            "parameters": {
              "skin": {"defaultValue": "plain", "conditionalValues": [
                {"filters": ["never"], "value": "web"},
                {"filters": ["android"], "value": "green", "abtest": true, "exp": "skin_exp", "variant": "green"}]},
              "lives": {"defaultValue": 3}}}""")
        EwStatusSDK.SESSION["ew_platform_test"] = "android"
        try {
            initialize(EwConfigSDK.IXTAFEN)
            waitLoaded()
            assertEquals(DataManager.LOADED, EwConfigSDK.loadState())
            assertEquals("green", EwConfigSDK.getStringValue("skin"))
            // lives has no conditional values, so its defaultValue 3 holds.
            assertEquals(3, EwConfigSDK.getIntValue("lives"))
            assertTrue(properties.contains("skin_exp" to "green"))
            // The served config is also written to ew_config/remote_config.json in the app's files
            // directory.
            assertTrue(File(app.filesDir, "ew_config/remote_config.json").readText().contains("skin_exp"))
        } finally {
            EwEventSDK.removeOnEventActionListener(events)
        }
    }
}
