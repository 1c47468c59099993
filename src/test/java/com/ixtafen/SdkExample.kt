/*
 * A Robolectric walk-through that starts StandInServer and then each com.ixtafen SDK in turn:
 * status, events, remote config and policy. It prints what each one returns instead of asserting
 * anything. Remote config values come from a temporary JSON file named by a system property, and
 * the test pumps the main looper until the loaded listener fires.
 */
package com.ixtafen

import android.os.Looper
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.status.EwStatusSDK
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration

/**
 * The com.ixtafen SDKs used as a game uses them; run by name:
 * mvn -B test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner::class)
class SdkExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.start()

        EwStatusSDK.initialize(app)
        println("status: version=${EwStatusSDK.getValue(EwStatusSDK.Params.VersionName)} days=${EwStatusSDK.getValue(EwStatusSDK.Params.Days)}")

        EwEventSDK.initialize(app, arrayOf(EwEventSDK.FIREBASE))
        EwEventSDK.logEvent(app, "level_start", mapOf<String, Any>("level" to 1))
        EwEventSDK.setUserProperty(app, "vip", "gold")
        println("event: properties=${EwEventSDK.propertiesMap()}")

        // The Firebase stand-in's "server" values come from this file.
        val values = File.createTempFile("remote", ".json").apply { deleteOnExit(); writeText("""{"welcome":"hello"}""") }
        // The property is set before EwConfigSDK.initialize, which comes next.
        System.setProperty("standin.firebase.remoteconfig", values.path)
        var loaded = false
        EwConfigSDK.initialize(app, EwConfigSDK.FIREBASE)
        EwConfigSDK.addOnParamsLoadedListener(object : OnParamsLoadedListener {
            override fun onParamsLoaded() { loaded = true }
        })
        // Runs at most 100 steps of 50 ms, about 5 s of looper time; once the listener has fired,
        // the remaining steps do nothing.
        repeat(100) { if (!loaded) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        // If loading never finished, loaded prints false and welcome prints the default none.
        println("config: loaded=$loaded welcome=${EwConfigSDK.getStringValue("welcome", "none")}")

        EwPolicySDK.Builder(app).initialize()
        println("policy: accepted=${EwPolicySDK.isAcceptedPrivatePolicy()} serverTime=${EwPolicySDK.curServerTime()} gameTime=${EwPolicySDK.isGameTime(app)}")
    }
}
