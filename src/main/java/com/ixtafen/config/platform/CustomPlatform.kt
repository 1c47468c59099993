/*
 * Serves remote values from providers the app registers on EwConfigSDK instead of from a remote
 * service. initialize sets the application through the base class, then after a 200 ms delay on
 * AnalyticsMemoryHandler reads the params_config rules and notifies the A/B controller, the global
 * params listener and the registered listeners, in that order. It never sets loadState, so the
 * base default remains.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

internal class CustomPlatform : PlatformWithConfig() {

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        AnalyticsMemoryHandler.postDelayed({
            // Rules load before any notification, so canChangeValue and afterGetValue already see
            // them when listeners react.
            initParamsConfig()
            ConfigLog.info("onParamsLoaded")
            EwAnalyticsSDK.onlineParamABController?.onParamsLoaded()
            EwConfigSDK.onParamsListener?.onParamsLoaded()
            listener.notifyListeners { onParamsLoaded() }
        }, 200)
    }

    override fun get(key: String): InnerRemoteValue? {
        // The params provider first, then the online JSON; null when neither has a value for key.
        // Found values are marked REMOTE.
        return (EwConfigSDK.onlineParamsProvider?.getOnlineParam(key)
            ?: EwConfigSDK.onlineJsonProvider?.onlineJson?.opt(key)?.toString())
            ?.let { RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it) }
    }

    override val spTag: String
        get() = "custom_config_data"

}
