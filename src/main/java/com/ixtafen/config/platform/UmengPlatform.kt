/*
 * Supplies remote config values, checking the extra config manager first and falling back to the
 * Umeng remote config instance, with found strings wrapped as REMOTE values. initialize calls the
 * superclass, turns on auto-update, and reads a shared-preferences flag to choose a path. If the
 * flag holds, it activates fetched config at once and posts a delayed loaded notification.
 * Otherwise it waits for the activate callback, which stores the flag and notifies on the first
 * activation. extraConfig is built last, from a lambda that reads "ew_extra_config".
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.core.ExtraConfigManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.shared_preferences.AnalyticsSharedPreferencesUtil
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp
import com.umeng.cconfig.RemoteConfigSettings
import com.umeng.cconfig.UMRemoteConfig
import com.umeng.cconfig.listener.OnConfigStatusChangedListener

internal class UmengPlatform : PlatformWithConfig() {
    private var extraConfig: ExtraConfigManager? = null

    override val spTag: String
        get() = "umeng_config_data"

    override fun get(key: String): InnerRemoteValue? {
        // A key found in the extra config overrides Umeng entirely; extraConfig is null until
        // initialize finishes, so earlier lookups go straight to Umeng.
        var value = extraConfig?.get(key)
        if (value == null) {
            // Yields null when there is no instance or no value, so callers see null rather than a
            // default.
            value = UMRemoteConfig.getInstance()?.getConfigValue(key)?.let {
                RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it)
            }
        }
        return value
    }

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        ConfigLog.info("initialize YiFan Remote Config")
        @Suppress("DEPRECATION")
        UMRemoteConfig.getInstance().apply {
            init(application)
            setConfigSettings(RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(true)
                .build())

            val sp = AnalyticsSharedPreferencesUtil.getSharePrefer(application)
            // With no stored flag, the default is true only when getLibFirstVersion() is below 22;
            // for example, 21 gives true and 22 gives false.
            val isFirstInstall =
                sp.getBoolean("initializedUmeng", LibVersionInfo.getLibFirstVersion() < 22)
            if (isFirstInstall) {
                // loadState stays LOADING until the posted block runs, and only then is params
                // config reloaded and listeners told.
                loadState = DataManager.LOADING
                activeFetchConfig()
                AnalyticsMemoryHandler.postDelay {
                    loadState = DataManager.LOADED
                    initParamsConfig()
                    ConfigLog.info("onParamsLoaded")
                    EwAnalyticsSDK.onlineParamABController?.onParamsLoaded()
                    listener.notifyListeners {
                        onParamsLoaded()
                    }
                    EwConfigSDK.onParamsListener?.onParamsLoaded()
                }
            } else {
                // On this path, LOADED is set only later, by the posted block in onActiveComplete.
                loadState = DataManager.LOADING
            }
            setOnNewConfigfecthed(object : OnConfigStatusChangedListener {
                override fun onFetchComplete() {
                    // Activating right after each fetch triggers onActiveComplete, which reloads
                    // params config.
                    activeFetchConfig()
                    ConfigLog.info("Umeng Remote Config Fetch Complete!")
                }

                override fun onActiveComplete() {
                    initParamsConfig()
                    // Uses the same key and default as above, so once the flag is true, later
                    // activations reload params without notifying again.
                    if (!sp.getBoolean("initializedUmeng", LibVersionInfo.getLibFirstVersion() < 22)) {
                        sp.edit().apply {
                            putBoolean("initializedUmeng", true)
                            apply()
                        }
                        AnalyticsMemoryHandler.postDelay {
                            loadState = DataManager.LOADED
                            ConfigLog.info("onParamsLoaded")
                            EwAnalyticsSDK.onlineParamABController?.onParamsLoaded()
                            listener.notifyListeners {
                                onParamsLoaded()
                            }
                            EwConfigSDK.onParamsListener?.onParamsLoaded()
                        }
                    }
                    ConfigLog.info("initialize Umeng Remote Config Success!")
                }
            })
        }
        // The lambda falls back to an empty string when the key is absent.
        extraConfig = ExtraConfigManager(application) {
            @Suppress("DEPRECATION")
            UMRemoteConfig.getInstance()?.getConfigValue("ew_extra_config") ?: ""
        }
    }
}
