/*
 * Checks the debug switch. While it is on, a system property named debug.ewanalytics.config
 * followed by a dot and a key overrides the CUSTOM source's value for that key, and the value is
 * still reported as REMOTE. Keys without an override keep the provider's value. The provider
 * answers every key with 3, except params_config, which gets null.
 */
package com.ixtafen.config

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.interf.OnlineParamsProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemProperties
import standin.StandInServer

/**
 * DataManager reads debug.ewanalytics.config once, when it loads (once a process on a phone). The
 * instrumented package (which holds no classes) only gives this class a sandbox of its own, so
 * DataManager loads there after the switch is set.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.ixtafen.config.debugsandbox"])
class ConfigDebugTest {

    @Test
    fun debugPropertyOverridesRemoteValue() {
        ShadowSystemProperties.override("debug.ewanalytics.config", "true")
        ShadowSystemProperties.override("debug.ewanalytics.config.speed", "9")
        EwConfigSDK.onlineParamsProvider = object : OnlineParamsProvider {
            override fun getOnlineParam(key: String) = if (key == "params_config") null else "3"
        }
        try {
            StandInServer.start()
            EwConfigSDK.initialize(RuntimeEnvironment.getApplication(), EwConfigSDK.CUSTOM)
            assertEquals(9, EwConfigSDK.getIntValue("speed"))
            assertEquals(EwAnalyticsSDK.ValueSource.REMOTE, EwConfigSDK["speed"].source)
            // other has no debug property, so it reads the provider's 3.
            assertEquals(3, EwConfigSDK.getIntValue("other"))
            // A blank override is ignored.
            ShadowSystemProperties.override("debug.ewanalytics.config.speed", " ")
            // The blank property is picked up on this read, so overrides are looked up on every
            // read even though the switch itself was fixed at load.
            assertEquals(3, EwConfigSDK.getIntValue("speed"))
        } finally {
            // Reset so that later tests in the same process start without this provider.
            EwConfigSDK.onlineParamsProvider = null
        }
    }
}
