/*
 * Adapts a Firebase Remote Config value to the InnerRemoteValue contract, forwarding each typed
 * read to the wrapped value and translating Firebase's source codes into
 * EwAnalyticsSDK.ValueSource.
 */
package com.ixtafen.config.value

import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue

class FirebaseRemoteValue(private val proxy: FirebaseRemoteConfigValue) : InnerRemoteValue() {
    override fun getSourceImp(): EwAnalyticsSDK.ValueSource {
        // Any source code other than the three named constants falls back to LOCAL, the same
        // result as a default value.
        return when (proxy.source) {
            FirebaseRemoteConfig.VALUE_SOURCE_REMOTE -> EwAnalyticsSDK.ValueSource.REMOTE
            FirebaseRemoteConfig.VALUE_SOURCE_DEFAULT -> EwAnalyticsSDK.ValueSource.LOCAL
            FirebaseRemoteConfig.VALUE_SOURCE_STATIC -> EwAnalyticsSDK.ValueSource.STATIC
            else -> EwAnalyticsSDK.ValueSource.LOCAL
        }
    }

    override fun asStringImp(): String = proxy.asString()

    override fun asLongImp(): Long = proxy.asLong()

    /**
     * The Int is the long cut to its low 32 bits with no range check, so 4294967297 (2^32 + 1)
     * reads as 1.
     */
    override fun asIntImp(): Int = proxy.asLong().toInt()

    /**
     * Read as a double and then narrowed, so precision beyond Float is lost.
     */
    override fun asFloatImp(): Float = proxy.asDouble().toFloat()

    override fun asDoubleImp(): Double = proxy.asDouble()

    override fun asBooleanImp(): Boolean = proxy.asBoolean()
}
