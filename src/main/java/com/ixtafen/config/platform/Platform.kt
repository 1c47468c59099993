/*
 * Base class for a remote value source. A subclass supplies lookup by key, an optional per-key
 * changeability rule, a hook that runs after each read and a storage tag. Overrides of initialize
 * must call super, because application stays null without it and setUserProperty then does
 * nothing.
 */
package com.ixtafen.config.platform

import android.app.Application
import androidx.annotation.CallSuper
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.status.EwStatusSDK

internal abstract class Platform {
    //平台数据标识
    abstract val spTag: String

    @CallSuper
    open fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        this.application = application
    }

    abstract fun get(key: String): InnerRemoteValue?
    protected var application: Application? = null

    //加载状态
    @DataManager.LoadState
    internal var loadState: Int = DataManager.NOT_SUPPORT_LOAD_STATE

    abstract fun canChangeValue(key: String): Boolean?

    abstract fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean)

    protected fun setUserProperty(propertyName: String, propertyValue: String) {
        application?.let {
            // A property is reported only when event support is present and the value differs from
            // EwStatusSDK's current string for that name.
            if (ConfigLibCheck.supportEvent && propertyValue != EwStatusSDK.getString(propertyName)) {
                EwEventSDK.setUserProperty(it, propertyName, propertyValue)
                // The same value is also sent to YIFAN under the fixed name abtest.
                EwEventSDK.YIFAN.setUserProperty(it, "abtest", propertyValue)
            }
        }
    }
}
