/*
 * Keeps a map of extra config values parsed from a JSON string supplied by provider, caching the
 * string and parse state in SharedPreferences. The constructor restores the cached parse on a
 * background thread. Each synchronized get reads the provider again, re-parses only when the
 * string changed, and looks up the key.
 */
package com.ixtafen.config.core

import android.app.Application
import androidx.core.content.edit
import com.ixtafen.config.util.CustomConfigParse
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.shared_preferences.AnalyticsSharedPreferencesUtil
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import org.json.JSONObject

internal class ExtraConfigManager(application: Application, private val provider: ()->String) {
    private var data = ""
    /**
     * Values from the last successful parse, each with source REMOTE; empty when the latest string
     * was empty or failed to parse.
     */
    private val remoteMap = hashMapOf<String, InnerRemoteValue>()
    private val sharedPreferences = AnalyticsSharedPreferencesUtil.getSharePrefer(application)
    /**
     * Passed into every parse and saved after each successful one, so whatever CustomConfigParse
     * records in it carries over between runs.
     */
    private val conditionJson = sharedPreferences.getString("conditionRandomMap", "{}")!!.let {
        try {
            JSONObject(it)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    init {
        // The cached config is parsed off the calling thread. Until this finishes, remoteMap may
        // be empty. It takes the lock that get holds, and get stores each new string before it
        // lets go, so the cached string never overwrites a newer one.
        Thread {
            synchronized(this) {
                // Setting data to the cached string means a provider that later returns the same
                // string causes no second parse.
                data = sharedPreferences.getString("extra_config", "")!!
                if (data.isEmpty()) return@Thread
                try {
                    val jsonObject = JSONObject(data)
                    CustomConfigParse.parse(jsonObject, conditionJson)?.let { result ->
                        sharedPreferences.edit { putString("conditionRandomMap", conditionJson.toString()) }
                        result.forEach {
                            remoteMap[it.key] = RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it.value)
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }.start()
    }

    private fun updateData() {
        val newData = provider()
        // An unchanged string returns without work, so most calls cost one provider call and a
        // comparison.
        if (data != newData) {
            data = newData
            val editor = sharedPreferences.edit()
            // The string is saved whether or not it parses, while conditionRandomMap is saved only
            // after a successful parse.
            editor.putString("extra_config", data)
            val refreshFail = run {
                if (data.isEmpty()) return@run true
                val result = try {
                    CustomConfigParse.parse(JSONObject(newData), conditionJson)
                } catch (e: Exception) {
                    null
                } ?: return@run true
                editor.putString("conditionRandomMap", conditionJson.toString())
                try {
                    remoteMap.clear()
                    result.forEach {
                        remoteMap[it.key] = RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it.value)
                    }
                } catch (e: Exception) {}
                false
            }
            // An empty string or a failed parse leaves no extra values instead of keeping those
            // from the older string.
            if (refreshFail) {
                remoteMap.clear()
            }
            editor.apply()
        }
    }

    @Synchronized
    fun get(key: String): InnerRemoteValue? {
        updateData()
        return remoteMap[key]
    }
}
