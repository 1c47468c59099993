/*
 * Resolves a key in order: the debug override first, then a non-blank platform value, then a
 * STATIC value wrapping the default. Listeners may then inspect or reset the value before it is
 * passed to the platform and returned.
 */
package com.ixtafen.config.core

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

class DataManagerDefault(@DataManager.RemoteSource source: Int) : DataManager(source) {

    override fun get(key: String, defaultValue: String?): RemoteValue {
        // Blank platform values such as "" or "  " count as missing and yield the static default.
        val value = getDebugConfig(key) ?: platform.get(key)
            ?.takeIf { it.asString().isNotBlank() }
            ?: RemoteValueImp(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
        if (ConfigLog.logEnable) {
            ConfigLog.info("getValue", "[$key:${value.asString()}]", when (value.source) {
                EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
                EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
                EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
            })
        }

        // The value can be reset only during the listener calls. The AB controller sees REMOTE as
        // the reset source, while config listeners see LOCAL. Resetting is disabled again before
        // afterGetValue runs.
        value.resetAble = true
        value.resetValueSource = EwAnalyticsSDK.ValueSource.REMOTE
        EwAnalyticsSDK.onlineParamABController?.onParamsInit(key, value)

        value.resetValueSource = EwAnalyticsSDK.ValueSource.LOCAL
        EwConfigSDK.onParamChangeListener?.onParamInit(key, value)
        EwConfigSDK.onParamsListener?.onParamsInit(key, value)
        value.resetAble = false

        // The platform receives the value after any listener resets.
        platform.afterGetValue(key, value, true)
        return value
    }
}
