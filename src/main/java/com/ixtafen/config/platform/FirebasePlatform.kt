/*
 * Backs remote values with Firebase Remote Config. initialize marks the platform LOADING, then
 * fetches and activates. After activation it loads the params_config rules, marks it LOADED and
 * posts the notifications to the A/B controller, the registered listeners and the global params
 * listener. get reads straight from the Firebase singleton, so it answers even before activation
 * and never returns null.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.value.FirebaseRemoteValue
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

internal class FirebasePlatform : PlatformWithConfig() {

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        loadState = DataManager.LOADING
        ConfigLog.info("initialize Firebase Remote Config")
        val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // Values become readable through get only after activate succeeds. If fetch or activate
        // fails, nothing is notified and loadState stays LOADING.
        remoteConfig.fetch()
            .addOnSuccessListener {
                remoteConfig.activate().addOnSuccessListener {
                    // Runs after activate so that params_config is read from the newly activated
                    // values.
                    initParamsConfig()
                    loadState = DataManager.LOADED
                    ConfigLog.info("initialize Firebase Remote Config Success!")
                    AnalyticsMemoryHandler.postDelay{
                        ConfigLog.info("onParamsLoaded")
                        EwAnalyticsSDK.onlineParamABController?.onParamsLoaded()
                        listener.notifyListeners { onParamsLoaded() }
                        EwConfigSDK.onParamsListener?.onParamsLoaded()
                    }
                }
            }
    }

    override fun get(key: String): InnerRemoteValue? {
        // Every result is wrapped, so a key Firebase does not know still yields a non-null value
        // and callers cannot use null to detect a missing key.
        return FirebaseRemoteConfig.getInstance().getValue(key)
            .let { FirebaseRemoteValue(it) }
    }

    override val spTag: String
        get() = "firebase_config_data"
}
