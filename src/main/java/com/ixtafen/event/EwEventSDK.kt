/*
 * Process-wide entry point for analytics events, user properties, default event parameters and
 * Activity lifecycle hooks, which all forward to one manager. Before initialize runs, calls go to
 * a default AnalyticsManager; afterwards they go to the AnalyticsManagerImp it builds. Both
 * managers share the same listener notifier, so listeners added at any time stay registered across
 * the switch. Each EventPlatform constant wraps the same calls and raises its own flag for the
 * length of the call, to mark a call aimed at that platform. Adjust tracking is separate and calls
 * Adjust directly.
 */
package com.ixtafen.event

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.ixtafen.event.analytics.AnalyticsManager
import com.ixtafen.event.analytics.AnalyticsManagerImp
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.event.log.EventLog
import com.ixtafen.event.util.LibVersionInfo
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.interf.OnAnalyticsListener
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.util.AnalyticsVersionInfo
import java.io.InputStream
import java.util.Properties

object EwEventSDK {
    @Suppress("MemberVisibilityCanBePrivate")
    var targetEventPlatforms: Array<EventPlatform> = arrayOf()
        set(value) {
            // The array is checked by the default manager even after initialize, and is only
            // stored if checkPlatform returns without throwing.
            defaultImp.checkPlatform(value)
            field = value
        }

    @Suppress("unused")
    enum class EventPlatform(val value: EwAnalyticsSDK.AnalyticsPlatform) {
        FIREBASE(EwAnalyticsSDK.AnalyticsPlatform.FIREBASE),
        UMENG(EwAnalyticsSDK.AnalyticsPlatform.UMENG),
        YIFAN(EwAnalyticsSDK.AnalyticsPlatform.YIFAN);

        /**
         * Enum constants are singletons, so this flag is shared by every caller of the constant
         * and is true only while one of its wrapped calls is running.
         */
        var onlyThisPlatform = false
        private fun onlyThisPlatform(call: () -> Unit) {
            onlyThisPlatform = true
            try {
                call()
            } finally {
                // Reset in finally so that a throwing call cannot leave the flag stuck on for
                // later calls.
                onlyThisPlatform = false
            }
        }

        fun logEvent(context: Context, event: String) {
            onlyThisPlatform {
                EwEventSDK.logEvent(context, event)
            }
        }

        fun logEvent(context: Context, event: String, params: Bundle) {
            onlyThisPlatform {
                EwEventSDK.logEvent(context, event, params)
            }
        }

        fun logEvent(context: Context, event: String, params: Map<String, Any>) {
            onlyThisPlatform {
                EwEventSDK.logEvent(context, event, params)
            }
        }

        fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
            onlyThisPlatform {
                EwEventSDK.setUserProperty(context, propertyName, propertyValue)
            }
        }

        fun addDefaultEventParameters(context: Context, key: String, value: Any) {
            onlyThisPlatform {
                EwEventSDK.addDefaultEventParameters(context, key, value)
            }
        }

        fun removeDefaultEventParameters(context: Context, key: String) {
            onlyThisPlatform {
                EwEventSDK.removeDefaultEventParameters(context, key)
            }
        }
    }

    // region 事件平台
    @JvmStatic
    val FIREBASE = EventPlatform.FIREBASE
    @JvmStatic
    val UMENG = EventPlatform.UMENG
    @JvmStatic
    val YIFAN = EventPlatform.YIFAN
    // endregion
    private var listeners = AnalyticsChangeNotifier<OnEventActionListener>()
    /**
     * Receives every call made before initialize; it shares the listeners notifier with the
     * manager created later.
     */
    private var defaultImp = AnalyticsManager(listeners)
    /**
     * Stays null until initialize and is replaced each time initialize is called again.
     */
    private var initedImp: AnalyticsManagerImp? = null
    /**
     * Resolved on each access, so code that calls before and after initialize reaches different
     * managers without any change on its side.
     */
    private val analyticsProxy: AnalyticsManager
        get() = initedImp ?: defaultImp
    // region 属性
    // region 初始化相关
    @JvmStatic
    fun initialize(application: Application, platforms: Array<EventPlatform>) {
        // 初始化版本信息
        AnalyticsVersionInfo.initialize(application)
        // Version info is set up before the manager is built because the posted block below reads
        // firstOpen and firstVersionName from it.
        LibVersionInfo.initializeLib(application)
        // 获取 ewconfig.properties 中的渠道值
        val channel = initializeProperties().getProperty("channel")
        // 初始化自身
        initedImp = AnalyticsManagerImp(application, platforms, listeners)
        // 埋点：用户属性
        AnalyticsMemoryHandler.post {
            // Runs later on the memory handler, so these properties go through analyticsProxy once
            // initedImp has already been assigned.
            with(AnalyticsVersionInfo) {
                // 首次启动时记录最初的版本
                if (firstOpen) {
                    // Only recorded on the first launch, so later launches keep the original first
                    // version.
                    setUserProperty(application, "ew_first_version", firstVersionName)
                }
                // 渠道信息确认
                if (channel != null && channel != propertyValue("ew_channel")) {
                    // Written only when the properties file has a channel that differs from the
                    // stored value, e.g. a stored "a" and a file value "b" gives one write, and
                    // equal values give none.
                    setUserProperty(application, "ew_channel", channel)
                }
            }
        }
    }

    // 从类路径获取配置文件信息，读取失败时返回已读取的属性
    private fun initializeProperties(): Properties {
        // An empty Properties is returned when the resource or the class loader is missing, so
        // getProperty("channel") then yields null.
        return Properties().apply {
            var stream: InputStream? = null
            try {
                // Keys loaded before an exception stay in the result, because the catch swallows
                // the error without clearing them.
                stream = EwEventSDK::class.java.classLoader?.getResourceAsStream("ewconfig.properties")
                stream?.let { load(it) }
            } catch (e: Exception) {
                // 忽略读取异常
            } finally {
                // Closed in finally so the stream is released whether the load succeeds or throws.
                stream?.close()
            }
        }
    }
    // endregion

    // region 事务
    @JvmStatic
    fun logEvent(context: Context, event: String) = analyticsProxy.logEvent(context, event)

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Bundle) = analyticsProxy.logEvent(context, event, params)

    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any>) = analyticsProxy.logEvent(context, event, params)

    /**
     * The cast picks the Any overload; without it this call would resolve to itself and recurse
     * without end.
     */
    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: String) = setUserProperty(context, propertyName, propertyValue as Any)

    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) = analyticsProxy.setUserProperty(context, propertyName, propertyValue)

    @JvmStatic
    fun addDefaultEventParameters(context: Context, key: String, value: Any) = analyticsProxy.addDefaultEventParameters(context, key, value)

    @JvmStatic
    fun removeDefaultEventParameters(context: Context, key: String) = analyticsProxy.removeDefaultEventParameters(context, key)
    // endregion

    // region 生命周期
    @Deprecated("一帆已移除相关调用方法")
    @JvmStatic
    fun onCreate(activity: Activity) = analyticsProxy.onCreate(activity)

    @JvmStatic
    fun onResume(activity: Activity) = analyticsProxy.onResume(activity)

    @JvmStatic
    fun onPause(activity: Activity) = analyticsProxy.onPause(activity)

    @JvmStatic
    fun onDestroy(activity: Activity) = analyticsProxy.onDestroy(activity)
    // endregion

    // region 功能调用

    /**
     * 获取当前属性表
     */
    @JvmStatic
    fun propertiesMap() = analyticsProxy.propertiesMap()

    /**
     * 获取当前属性名集合
     */
    @JvmStatic
    fun propertyNames() = analyticsProxy.propertyNames()

    /**
     * 获取指定属性的值
     */
    @JvmStatic
    fun propertyValue(name: String) = analyticsProxy.propertyValue(name)

    /**
     * 禁用友盟日志
     */
    @JvmStatic
    fun disableUmengLog() { AnalyticsManager.disableUmengLog = true }

    /**
     * 设置是否启用log
     *
     * @param enable log是否启用
     */
    @JvmStatic
    fun setLogEnabled(enable: Boolean) {
        EventLog.logEnable = enable
        // Before initialize this reaches only the default manager; the EventLog flag above is
        // global either way.
        analyticsProxy.setLogEnabled(enable)
    }
    // endregion
    // endregion
    // region 监听器
    @JvmStatic
    fun addOnEventActionListener(listener: OnEventActionListener) = listeners.addListener(listener)
    @JvmStatic
    fun removeOnEventActionListener(listener: OnEventActionListener) = listeners.removeListener(listener)

    /**
     * Kept only as a stored property; nothing in this object reads it, and events are reported
     * through listeners instead.
     */
    @Deprecated("建议改用addOnEventActionListener", ReplaceWith("addOnEventActionListener", "com.ixtafen.event.interf.OnEventActionListener"))
    @JvmStatic
    var onAnalyticsListener: OnAnalyticsListener? = null
    // endregion
    // region 功能调用

    /**
     * adjust的埋点收集
     *
     */
    fun trackAdjustEvent(event: String) {
        // Goes straight to Adjust, bypassing analyticsProxy, the platform flags and the listeners;
        // it has no @JvmStatic, so Java callers go through INSTANCE.
        val adjustEvent = AdjustEvent(event)
        Adjust.trackEvent(adjustEvent)
        EventLog.info("trackAdjust", event)
    }
    // endregion
}
