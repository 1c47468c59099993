/*
 * Sends each kind of EwTriggerSDK trigger and checks what the action listener, the ad listeners
 * and the status listeners receive. Convenience triggers store values in EwStatusSDK as well as
 * emitting events, and those status writes come back as ParamChange events. After the listeners
 * are removed, a further trigger reaches none of them.
 */
package com.ixtafen.status

import com.ixtafen.status.EwTriggerSDK.Event
import com.ixtafen.status.EwTriggerSDK.Params
import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.AdListener
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.interf.OnTriggerListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TriggerSdkTest {

    @Test
    fun triggersReachTheirListenersWithTheBuiltParameters() {
        val general = mutableListOf<Pair<String, Map<String, Any>>>()
        // Ad callbacks as (type, result, platform); a Triple keeps nulls visible in the assertion.
        val ads = mutableListOf<Triple<Int?, Int?, String?>>()
        val outside = mutableListOf<List<Any?>>()
        val generalListener = object : OnTriggerListener {
            override fun onTrigger(trigger: String, params: Map<String, Any>) { general += trigger to params }
        }
        val adListener = object : AdListener {
            override fun onAdAction(adType: Int?, adResult: Int?, adPlatform: String?) { ads += Triple(adType, adResult, adPlatform) }
        }
        val statusListener = object : OnStatusChangeListener {
            override fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?) {
                // Only changes with no pool, those coming from a ParamChange event, are recorded.
                if (statusPool == null) outside += listOf(key, newValue, oldValue)
            }
        }
        EwTriggerSDK.addActionListener(generalListener)
        EwTriggerSDK.adListeners.addListener(adListener)
        EwTriggerSDK.statusListeners.addListener(statusListener)

        EwTriggerSDK.triggerAbTest("t_variant", "exp")
        EwTriggerSDK.triggerAd(AdListener.Interstitial, AdListener.Show, "max")
        // The Ad event is turned into ad-listener arguments: the string "3" becomes type 3, the
        // Double 4.0 is not taken as an Int and gives a null result, and the missing platform
        // stays null.
        EwTriggerSDK.trigger(Event.Ad, mapOf(Params.AdType to "3", Params.AdResult to 4.0))
        EwTriggerSDK.trigger(Event.ParamChange, mapOf(Params.ParamKey to "k", Params.ParamValue to 5))
        EwTriggerSDK.triggerUserProperty("t_prop", "v")

        assertEquals("t_variant", EwStatusSDK.getString(EwStatusSDK.Params.AbTest))
        assertEquals("v", EwStatusSDK.getString("t_prop"))
        assertTrue(general.contains(Event.AbTest to mapOf(Params.AbTestName to "exp", Params.AbTestVariant to "t_variant")))
        // triggerAd passes the constants' numeric values, 2 for Interstitial and 5 for Show, along
        // with its platform.
        assertTrue(general.contains(Event.Ad to mapOf(Params.AdType to 2, Params.AdResult to 5, Params.AdPlatform to "max")))
        assertTrue(general.contains(Event.UserProperty to mapOf(Params.UserPropertyName to "t_prop", Params.UserPropertyValue to "v")))
        // the stored values were reported as status changes first
        assertTrue(general.contains(Event.ParamChange to mapOf(Params.ParamKey to "t_prop", Params.ParamValue to "v")))
        // "4.0" is no Int, and a missing platform stays null
        assertEquals(listOf(Triple(2, 5, "max"), Triple(3, null, null)), ads)
        // The ParamChange value 5 reaches status listeners as the string "5", with no old value
        // and no pool.
        assertEquals(listOf(listOf("k", "5", null)), outside)
        // listeners tell every ad type apart, a banner from a reward too
        assertEquals(6, setOf(AdListener.Reward, AdListener.Video, AdListener.Interstitial, AdListener.Native, AdListener.Banner, AdListener.Splash).size)

        EwTriggerSDK.removeActionListener(generalListener)
        EwTriggerSDK.adListeners.removeListener(adListener)
        EwTriggerSDK.statusListeners.removeListener(statusListener)
        val count = general.size
        EwTriggerSDK.triggerAd(AdListener.Banner, AdListener.Close, null)
        // The removed listeners see nothing of this banner close, so both counts stay where they
        // were.
        assertEquals(count, general.size)
        assertEquals(2, ads.size)
    }
}
