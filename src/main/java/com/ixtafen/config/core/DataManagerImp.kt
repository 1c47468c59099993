/*
 * Resolves a config key by weighing a locally stored copy, a debug override or the platform's
 * remote value, and the caller's default, then writes the chosen value back. The constructor loads
 * the platform's stored JSON into localMap, moving legacy data first when needed, then initializes
 * the platform. Each get lets the global listeners see or replace the value on first read or on a
 * remote change, and persists the result through updateConfig.
 */
package com.ixtafen.config.core

import android.app.Application
import androidx.core.content.edit
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.shared_preferences.AnalyticsSafeSharedPreferences
import com.ixtafen.remote_config.shared_preferences.AnalyticsSharedPreferencesUtil
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import org.json.JSONObject

internal class DataManagerImp(
    application: Application,
    source: EwConfigSDK.RemoteSource,
    listener: AnalyticsChangeNotifier<OnParamsLoadedListener>
) : DataManager(
    when (source) {
        EwConfigSDK.RemoteSource.IXTAFEN -> DataManager.IXTAFEN
        EwConfigSDK.RemoteSource.FIREBASE -> DataManager.FIREBASE
        EwConfigSDK.RemoteSource.UMENG -> DataManager.UMENG
        EwConfigSDK.RemoteSource.YIFAN -> DataManager.YIFAN
        EwConfigSDK.RemoteSource.CUSTOM -> DataManager.CUSTOM
    }
) {
    private val localMap = hashMapOf<String, String>()
    // Keys changed while a write was in progress; the next updateConfig call copies their current
    // localMap values into json.
    private val blocked = hashSetOf<String>()
    private val sharedPreferences: AnalyticsSafeSharedPreferences
    private val json: JSONObject
    // Set while updateConfig is writing, so a call that arrives during the write only records its
    // key in blocked.
    private var locked = false

    init {
        sharedPreferences = AnalyticsSharedPreferencesUtil.getSharePrefer(application)
        var jsonDataStr = sharedPreferences.getString(platform.spTag, "{}")!!
        // For installs upgraded from older library versions, an empty per-platform entry ("{}" has
        // length 2) is filled from the shared legacy key and copied under spTag so later starts
        // read it directly.
        if (LibVersionInfo.libUpgradeFromVersion < 42) {
            // 旧版本保存到同一个key
            if (jsonDataStr.length == 2) {
                jsonDataStr = sharedPreferences.getString("config_data", "{}")!!
                if (jsonDataStr.length > 2) {
                    // 旧数据覆盖这个key
                    sharedPreferences.edit {
                        putString(platform.spTag, jsonDataStr)
                    }
                }
            }
        }
        // Corrupt stored JSON falls back to an empty object, so every key starts with no local
        // value.
        json = try {
            JSONObject(jsonDataStr)
        } catch (e: Exception) {
            JSONObject()
        }
        json.keys().forEach { name ->
            localMap[name] = json.optString(name)
        }

        platform.initialize(application, listener)
    }

    // Records the value in localMap at once and saves the whole json object under spTag.
    // Exceptions are swallowed so locked is cleared again; keys deferred during this call stay
    // only in memory until a later call flushes them.
    private fun updateConfig(name: String, value: String) {
        localMap[name] = value
        if (locked) {
            blocked.add(name)
            return
        }
        locked = true
        try {
            if (blocked.isNotEmpty()) {
                val blockedSnapshot = HashSet(blocked)
                blocked.clear()
                blockedSnapshot.forEach { element ->
                    json.put(element, localMap[element] ?: return@forEach)
                }
            }
            json.put(name, value)
            sharedPreferences.edit {
                putString(platform.spTag, json.toString())
            }
        } catch (_: Exception) {
        }
        locked = false
    }

    override fun get(key: String, defaultValue: String?): RemoteValue {
        val localConfig = localMap[key]?.let {
            RemoteValueImp(EwAnalyticsSDK.ValueSource.LOCAL, it)
        }
        val debugConfig = DataManager.getDebugConfig(key)

        // A debug override wins over the platform, and a blank platform value counts as missing.
        val remoteConfig =
            if (debugConfig != null) debugConfig
            else platform.get(key)?.takeIf { remoteValue -> remoteValue.asString().isNotBlank() }

        var lastValue: InnerRemoteValue
        // First read of this key: with no local copy, the value is the remote one or else the
        // STATIC default.
        if (localConfig == null) {
            lastValue = remoteConfig ?: RemoteValueImp(EwAnalyticsSDK.ValueSource.STATIC, defaultValue)
            // Listeners are skipped only when the platform allows the change and a remote value
            // exists; otherwise the AB controller sees resetValueSource REMOTE, the other
            // listeners LOCAL, and clearProxyValue returns any replacement they set.
            if (platform.canChangeValue(key) == true && remoteConfig != null) {
                // ignore
            } else {
                lastValue.resetAble = true
                lastValue.resetValueSource = EwAnalyticsSDK.ValueSource.REMOTE
                EwAnalyticsSDK.onlineParamABController?.onParamsInit(key, lastValue)
                lastValue.resetValueSource = EwAnalyticsSDK.ValueSource.LOCAL
                EwConfigSDK.onParamsListener?.onParamsInit(key, lastValue)
                EwConfigSDK.onParamChangeListener?.onParamInit(key, lastValue)
                lastValue.resetAble = false
                lastValue = lastValue.clearProxyValue() ?: lastValue
            }
            // Persisting makes the next call take the local branch; for example, a missing key
            // with no remote value and default "5" stores "5", so later reads report source LOCAL.
            if (lastValue.source == EwAnalyticsSDK.ValueSource.STATIC && defaultValue != null) {
                updateConfig(key, defaultValue)
            } else updateConfig(key, lastValue.asString())
        }
        else if (remoteConfig != null) {
            // Only a differing value from source REMOTE needs canChangeValue: false keeps the
            // local value, true adopts and persists the remote one, null lets the listeners
            // decide.
            if (remoteConfig.source == EwAnalyticsSDK.ValueSource.REMOTE && localConfig.asString() != remoteConfig.asString()) {
                when (platform.canChangeValue(key)) {
                    false -> lastValue = localConfig
                    true -> {
                        lastValue = remoteConfig
                        EwConfigSDK.onParamsListener?.onParamsChange(key, remoteConfig, localConfig)
                        EwConfigSDK.onParamChangeListener?.onParamValueChange(key, remoteConfig, localConfig)
                        updateConfig(key, remoteConfig.asString())
                    }
                    null -> {
                        // 由监听者决定是否采用远程值
                        remoteConfig.resetAble = true
                        remoteConfig.resetValueSource = EwAnalyticsSDK.ValueSource.REMOTE
                        EwAnalyticsSDK.onlineParamABController?.onParamsChange(key, remoteConfig, localConfig)
                        remoteConfig.resetValueSource = EwAnalyticsSDK.ValueSource.LOCAL
                        EwConfigSDK.onParamsListener?.onParamsChange(key, remoteConfig, localConfig)
                        EwConfigSDK.onParamChangeListener?.onParamValueChange(key, remoteConfig, localConfig)
                        remoteConfig.resetAble = false
                        lastValue = remoteConfig.clearProxyValue() ?: remoteConfig
                        // With local "1" and remote "2", a final value of "2" is stored while a
                        // final "1" writes nothing.
                        if (lastValue.asString() != localConfig.asString()) {
                            updateConfig(key, lastValue.asString())
                        }
                    }
                }
            } else {
                // Equal values, or a value whose source is not REMOTE, are taken as they are and
                // written back.
                lastValue = remoteConfig
                updateConfig(key, remoteConfig.asString())
            }
        } else lastValue = localConfig

        if (ConfigLog.logEnable) {
            ConfigLog.info("getValue", "[$key:${lastValue.asString()}]",
                when(lastValue.source) {
                    EwAnalyticsSDK.ValueSource.STATIC -> "source:static"
                    EwAnalyticsSDK.ValueSource.LOCAL -> "source:local"
                    EwAnalyticsSDK.ValueSource.REMOTE -> "source:remote"
                }
            )
        }
        // The last argument tells the platform whether no local copy existed, that is, whether
        // this was the key's first read.
        platform.afterGetValue(key, lastValue, localConfig == null)
        return lastValue
    }
}
