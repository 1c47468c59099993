/*
 * Chooses remote config values by checking filter conditions against stored status values. parse
 * reads a JSON of type "filters": its variables and filters sections go to JsonParser, which fills
 * the session and persist pools and associatedParamMap, and its parameters section becomes a map
 * of IxtafenParam. get returns the first conditional value of a parameter whose filters are all
 * true in the session pool, or else the default, and reports any A/B pair to listener.
 * onStatusChange recomputes stored conditions when a status they read changes, so later get calls
 * see current results. initialize passes the Application on to persistPool.
 */
package com.ixtafen.config.util

import android.app.Application
import com.ixtafen.config.bean.AssociatedParam
import com.ixtafen.config.bean.IxtafenParam
import com.ixtafen.config.bean.IxtafenParamValue
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import com.ixtafen.status.EwStatusSDK
import com.ixtafen.status.EwTriggerSDK
import com.ixtafen.status.imp.LateInitPersistPool
import com.ixtafen.status.imp.SessionPool
import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.util.StatusFlag
import org.json.JSONArray
import org.json.JSONObject

class IxtafenParse : OnStatusChangeListener {
    private val sessionPool = SessionPool()
    private val persistPool = LateInitPersistPool("ew_config_status_pool")
    /**
     * Maps a session pool key to its condition JSON and a flag array of the statuses that
     * condition reads; JsonParser.parse fills it and onStatusChange updates or prunes it.
     */
    private val associatedParamMap = HashMap<String, AssociatedParam>()
    /**
     * parse builds a new map and swaps it in whole, so get sees either the previous set of
     * parameters or the new one.
     */
    private var configMap = HashMap<String, IxtafenParam>()

    /**
     * Called by get with the exp and variant of a matching A/B value, on every lookup that matches
     * it.
     */
    var listener: ((exp: String, variant: String) -> Unit)? = null

    /**
     * The session pool is read first, then the persist pool, then EwStatusSDK, and the first
     * non-null result wins, so a session value hides a persisted value with the same key.
     */
    internal fun getValue(key: String) : Any? {
        var result = sessionPool.getValue(key)
        if (result == null) {
            result = persistPool.getValue(key)
        }
        if (result == null) {
            result = EwStatusSDK.getValue(key)
        }
        return result
    }

    private fun parseParams(obj: JSONObject) : IxtafenParam {
        val conditionalValues = obj.optJSONArray("conditionalValues")
        // A missing defaultValue becomes "", and a non-string value is kept as its text, so 3
        // becomes "3".
        val rawDefaultValue = obj.opt("defaultValue")?.toString() ?: ""
        val values = if (conditionalValues != null && conditionalValues.length() > 0) {
            val values = ArrayList<IxtafenParamValue>(conditionalValues.length())
            for (j in 0 until conditionalValues.length()) {
                // Entries that are not objects, or that have no filters array, are skipped, so the
                // list can be shorter than the JSON array.
                val valueObj = conditionalValues.optJSONObject(j) ?: continue
                val filters = valueObj.optJSONArray("filters") ?: continue
                val rawValue = valueObj.opt("value")?.toString() ?: ""
                val conditionalArrays = Array(filters.length()) { i ->
                    filters.optString(i) ?: ""
                }
                val abTest = if (valueObj.optBoolean("abtest")) {
                    val exp = valueObj.optString("exp")
                    val variant = valueObj.optString("variant")
                    // The A/B pair is kept only if both exp and variant are non-empty; otherwise
                    // the value is still added but is not reported.
                    if (exp.isEmpty() || variant.isEmpty()) null
                    else exp to variant
                } else null
                values.add(IxtafenParamValue(rawValue, conditionalArrays, abTest))
            }
            values
        } else ArrayList<IxtafenParamValue>(0)
        return IxtafenParam(rawDefaultValue, values)
    }

    /**
     * Returns null only for an unknown key. A filter passes only when getBoolean gives true, so
     * false or null fail: with filters ["a","b"], a true and b unset, the next value or the
     * default is tried. A value with no filters always passes.
     */
    operator fun get(key: String): InnerRemoteValue? {
        val param = configMap[key] ?: return null
        // The first conditional value whose filters all pass wins
        for (innerValue in param.values) {
            var isValid = true
            for (filter in innerValue.filters) {
                if (sessionPool.getBoolean(filter) != true) {
                    isValid = false
                    break
                }
            }
            if (isValid) {
                innerValue.abTest?.let {
                    this.listener?.invoke(it.first, it.second)
                }
                return RemoteValueImp(
                    EwAnalyticsSDK.ValueSource.REMOTE,
                    innerValue.value
                )
            }
        }
        return RemoteValueImp(
            EwAnalyticsSDK.ValueSource.REMOTE,
            param.defaultValue
        )
    }

    fun initialize(application: Application) {
        persistPool.initialize(application)
    }

    override fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?) {
        if (associatedParamMap.isEmpty()) return
        val flag = StatusFlag.getFlag(key)
        val iterator = associatedParamMap.entries.iterator()
        while (iterator.hasNext()) {
            val (k, v) = iterator.next()
            // True when the changed key's flag is among the statuses this stored condition reads.
            if (StatusFlag.containFlag(v.array, flag)) {
                val keys = HashSet<String>()
                // Re-evaluates the stored condition and records every key it reads, so the next
                // flag array covers exactly the statuses this result depends on. The changed key
                // is not stored yet, so its new value is read from the call.
                sessionPool[k] = JsonParser.isMatch(v.json) {
                    keys.add(it)
                    if (it == key) newValue else getValue(it)
                }
                // If the condition read no keys, no status change can affect it again, so its
                // entry is dropped; once none remain, this instance stops listening.
                if (keys.isNotEmpty()) {
                    v.array = StatusFlag.createArray(keys)
                } else {
                    // Removal goes through the iterator because the map is being walked at the
                    // same time.
                    iterator.remove()
                    if (associatedParamMap.isEmpty()) {
                        EwTriggerSDK.statusListeners.removeListener(this)
                    }
                }
            }
        }
    }

    fun parse(json: JSONObject) {
        // Any other type is ignored, and all earlier state is kept.
        if (json.optString("type") != "filters") return

        // The old conditions are cleared and this instance is unregistered before JsonParser
        // rebuilds them, so no stale association survives a new parse.
        associatedParamMap.clear()
        EwTriggerSDK.statusListeners.removeListener(this)

        json.optJSONObject("variables")?.also { currentJson ->
            JsonParser.parse(currentJson, sessionPool, persistPool, associatedParamMap, this) {
                getValue(it)
            }
        }
        json.optJSONObject("filters")?.also { currentJson ->
            JsonParser.parse(currentJson, sessionPool, persistPool, associatedParamMap, this) {
                getValue(it)
            }
        }

        // Without a parameters section the old configMap stays, even though the pools and
        // associations have already been rebuilt.
        val configs = json.optJSONObject("parameters") ?: return
        val configKeys = configs.keys()
        val configMap = HashMap<String, IxtafenParam>()
        while (configKeys.hasNext()) {
            val key = configKeys.next()
            // Parameter entries that are not objects are skipped.
            configMap[key] = parseParams(configs.optJSONObject(key) ?: continue)
        }
        this.configMap = configMap
    }
}
