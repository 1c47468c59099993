/*
 * Reads remote configuration values for one requested source. Construction first swaps a source
 * whose library is unavailable for NOT_SUPPORT, then picks a Platform from the resulting source.
 * Subclasses supply the string lookup, and the typed getters wrap it through a private generic get
 * that falls back to the caller's default. Debug overrides come from system properties, and the
 * load state is delegated to the platform.
 */
package com.ixtafen.config.core

import androidx.annotation.IntDef
import com.ixtafen.config.platform.CustomPlatform
import com.ixtafen.config.platform.EmptyPlatform
import com.ixtafen.config.platform.IxtafenPlatform
import com.ixtafen.config.platform.FirebasePlatform
import com.ixtafen.config.platform.Platform
import com.ixtafen.config.platform.UmengPlatform
import com.ixtafen.config.platform.YifanPlatform
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.util.ConfigSystemProperty
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

abstract class DataManager(
    @RemoteSource remoteSource: Int
) {
    @RemoteSource
    internal val source: Int

    init {
        // Only Firebase, Umeng and Yifan require their library to be present; CUSTOM, IXTAFEN and
        // any other value pass unchecked.
        val check = when (remoteSource) {
            FIREBASE -> {
                ConfigLibCheck.supportFirebase
            }

            UMENG -> {
                ConfigLibCheck.supportUmeng
            }

            YIFAN -> {
                ConfigLibCheck.supportYifan
            }

            else -> true
        }

        // A missing library turns the source into NOT_SUPPORT, which in turn selects EmptyPlatform
        // below.
        if (!check) {
            this.source = NOT_SUPPORT
        } else {
            this.source = remoteSource
        }
    }

    /**
     * Initializers run in declaration order, so this needs source to be assigned by the init block
     * above it.
     */
    internal val platform: Platform = when (source) {
        FIREBASE -> FirebasePlatform()
        UMENG -> UmengPlatform()
        YIFAN -> YifanPlatform()
        CUSTOM -> CustomPlatform()
        IXTAFEN -> IxtafenPlatform()
        else -> EmptyPlatform()
    }

    companion object {
        /** Firebase 平台 **/
        const val FIREBASE = 1

        /** 友盟平台 **/
        const val UMENG = 2

        /** 逸帆平台 **/
        const val YIFAN = 3

        /** 自定义平台 **/
        const val CUSTOM = 4

        /** 自有平台 **/
        const val IXTAFEN = 5

        /**
         * This is read once, when the companion object is first loaded, so later changes to the
         * property are not seen.
         */
        private val debug =
            ConfigSystemProperty.getBoolProperty("debug.ewanalytics.config")

        /** 不支持 **/
        const val NOT_SUPPORT = 6

        /** 该平台不支持校验数据是否加载完成 **/
        const val NOT_SUPPORT_LOAD_STATE = 3

        /** 正在加载远程数据 **/
        const val LOADING = 1

        /** 完成加载远程数据 **/
        const val LOADED = 2

        /**
         * Returns a REMOTE value only when debug is on and the property
         * "debug.ewanalytics.config.<key>" is non-blank. For key "foo" that is
         * "debug.ewanalytics.config.foo". Otherwise it returns null so that callers fall back to
         * the platform.
         */
        internal fun getDebugConfig(key: String): InnerRemoteValue? {
            return if (debug) {
                ConfigSystemProperty.getProperty("debug.ewanalytics.config.$key")?.takeIf { it.isNotBlank() }
                    ?.let { RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it) }
            } else {
                null
            }
        }
    }

    abstract operator fun get(key: String, defaultValue: String? = null): RemoteValue

    private operator fun <T> get(
        key: String,
        defaultValue: T,
        mapper: RemoteValue.() -> T
    ): T {
        // The typed default is passed on as a string, for example 0 becomes "0" and false becomes
        // "false".
        val value = get(key, defaultValue.toString())
        // STATIC means no value was found, so the original typed default is returned without
        // parsing its string form.
        return if (value.source == EwAnalyticsSDK.ValueSource.STATIC) {
            defaultValue
        } else {
            try {
                value.mapper()
            } catch (e: Exception) {
                defaultValue
            }
        }
    }

    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return get(key, defaultValue) { asBoolean() }
    }

    fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
        return get(key, defaultValue) { asDouble() }
    }

    fun getFloatValue(key: String, defaultValue: Float = 0.0f): Float {
        return get(key, defaultValue) { asFloat() }
    }

    fun getIntValue(key: String, defaultValue: Int = 0): Int {
        return get(key, defaultValue) { asInt() }
    }

    fun getLongValue(key: String, defaultValue: Long = 0): Long {
        return get(key, defaultValue) { asLong() }
    }

    /**
     * The parameter is named default, not defaultValue, so named-argument calls must use default.
     */
    fun getStringValue(key: String, default: String = ""): String {
        return get(key, default) { asString() }
    }

    @LoadState
    fun loadState(): Int {
        return platform.loadState
    }

    @IntDef(NOT_SUPPORT_LOAD_STATE, LOADING, LOADED)
    annotation class LoadState

    @IntDef(FIREBASE, UMENG, YIFAN, CUSTOM, IXTAFEN, NOT_SUPPORT)
    annotation class RemoteSource

}
