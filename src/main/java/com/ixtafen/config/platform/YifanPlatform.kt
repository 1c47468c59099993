/*
 * Supplies online params from SDKAgent as REMOTE values, with no override layer. initialize calls
 * the superclass, then posts a block with a delay of 200 that reloads params config and tells the
 * AB controller, the EwConfigSDK listener and the registered listeners. No load state or
 * preference flag is involved, so each initialize call posts one notification.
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
import com.yifants.sdk.SDKAgent

internal class YifanPlatform : PlatformWithConfig() {
    override val spTag: String
        get() = "yifan_config_data"

    override fun get(key: String): InnerRemoteValue? {
        // Returns null when SDKAgent has no value for the key.
        return SDKAgent.getOnlineParam(key)?.let {
            RemoteValueImp(EwAnalyticsSDK.ValueSource.REMOTE, it)
        }
    }

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        AnalyticsMemoryHandler.postDelayed({
            initParamsConfig()
            ConfigLog.info("onParamsLoaded")
            EwAnalyticsSDK.onlineParamABController?.onParamsLoaded()
            // Here EwConfigSDK's listener is told before the registered listeners, the reverse of
            // the Umeng platform's order.
            EwConfigSDK.onParamsListener?.onParamsLoaded()
            listener.notifyListeners {
                onParamsLoaded()
            }
        }, 200)

    }
}
