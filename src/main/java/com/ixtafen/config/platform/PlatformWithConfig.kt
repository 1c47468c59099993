/*
 * Adds per-key rules read from the params_config entry, a JSON object that maps each key to a rule
 * object parsed by Param. canChangeValue answers from these rules. On a remote read, afterGetValue
 * uses a rule's bindProperty to report another key's value as a user property. The rules exist
 * only after a subclass calls initParamsConfig.
 */
package com.ixtafen.config.platform

import com.ixtafen.config.bean.Param
import com.ixtafen.config.core.DataManager
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import org.json.JSONObject

internal abstract class PlatformWithConfig : Platform() {

    private val paramConfigs = HashMap<String, Param?>()

    protected fun initParamsConfig() {
        // A debug override takes precedence over the platform's own value.
        val data = DataManager.getDebugConfig("params_config")
            ?: get("params_config")
        data?.asString()?.let {
            if (it.isNotEmpty()) {
                try {
                    // Malformed JSON gives no rules, and entries whose value is not an object are
                    // skipped. Repeated calls replace rules by key without clearing the others.
                    JSONObject(it)
                } catch (e: Exception) {
                    null
                }
                    ?.let { json ->
                        val keys = json.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            json.optJSONObject(key)
                                ?.let { obj -> paramConfigs[key] = Param.getInstance(obj) }
                        }
                    }
            }
        }
    }

    override fun canChangeValue(key: String): Boolean? {
        return paramConfigs[key]?.changeValue
    }

    override fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean) {
        if (value.source != EwAnalyticsSDK.ValueSource.REMOTE) {
            return
        }
        paramConfigs[key]?.bindProperty?.let {
            if (it == key) {
                return
            }

            // Example: the rule for coin binds group. Reading coin remotely looks up group and, if
            // its value is non-empty, sets it as user property group, on the first read only when
            // bindOnlyFirst is set.
            val bindValue: InnerRemoteValue? = DataManager.getDebugConfig(it)
                ?: get(it)

            bindValue?.asString()?.let { valueStr ->
                if (valueStr.isNotEmpty()) {
                    if (firstGet || !paramConfigs[key]!!.bindOnlyFirst) {
                        setUserProperty(it, valueStr)
                    }
                }
            }
        }
    }
}
