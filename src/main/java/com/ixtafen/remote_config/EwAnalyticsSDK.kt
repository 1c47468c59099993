/*
 * Acts as a single facade that forwards remote-config reads and event logging to EwConfigSDK and
 * EwEventSDK, each guarded by its own private switch. When a switch is off, a call returns the
 * fallback value it supplies and the underlying SDK is never touched. The ad and purchase helpers
 * build a string map and route it through the Map overload of logEvent, so they pass through the
 * same event gate. The local enums are translated into the SDK enums by matching each SDK
 * constant's value, with UMENG as the fallback.
 */
package com.ixtafen.remote_config

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle

import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.remote_config.bean.Entry
import com.ixtafen.remote_config.interf.OnAnalyticsListener
import com.ixtafen.remote_config.interf.OnParamsListener
import com.ixtafen.remote_config.interf.OnlineJsonProvider
import com.ixtafen.remote_config.interf.OnlineParamsProvider
import com.ixtafen.remote_config.util.AnalyticsLogUtil
import com.ixtafen.remote_config.util.AnalyticsVersionInfo
import com.ixtafen.remote_config.value.RemoteValue
import com.ixtafen.remote_config.value.RemoteValueImp

@Suppress("DEPRECATION")
object EwAnalyticsSDK {


    /**
     * Gate read by runConfigFun and initializeConfig; when false, config getters return the
     * caller's default and config setters silently drop their argument.
     */
    private var supportConfigSDK = true
    /**
     * Gate for event calls; the lifecycle methods and setLogEnabled test it directly instead of
     * going through runEventFun.
     */
    private var supportEventSDK = true

    /**
     * Only stored here; the custom getter returns the backing field unchanged, and nothing else in
     * this object reads it.
     */
    var paramBindProperty: Entry<String, Entry<String, RemoteValue>>? = null
        /**
         * 设置使用本类事件系统时候 监听ParamBindProperty
         */
        get() {
            return field
        }

    /**
     * Separate from setOnlineParamsListener, which writes EwConfigSDK.onParamsListener and leaves
     * this field untouched.
     */
    var onlineParamABController: OnParamsListener? = null
        /**
         * 设置使用本类事件系统时候 监听ABController
         */
        get() {
            return field
        }

    /**
     * @see [EwEventSDK.setLogEnabled]
     */
    @JvmStatic
    fun setLogEnabled(enable: Boolean) {
        // The local log flag is set whether or not the event SDK is enabled, and the config SDK's
        // logging is not changed here.
        AnalyticsLogUtil.logEnable = enable
        if (supportEventSDK) EwEventSDK.setLogEnabled(enable)
    }
    @JvmStatic
    fun UUID(): String {
        // Not gated by either switch, so it works even when both SDKs are disabled.
        return AnalyticsVersionInfo.getUUID()
    }
    @Suppress("NAME_SHADOWING")
    private fun <T> runConfigFun(def:T, call: () -> T): T {
        // The def argument is evaluated at the call site even when call runs, while call is a
        // lambda and is skipped entirely when the gate is false.
        return if (supportConfigSDK) call() else def
    }
    @Suppress("NAME_SHADOWING")
    private fun <T> runEventFun(def: T, call: () -> T): T {
        // Same contract as runConfigFun, keyed on supportEventSDK.
        return if (supportEventSDK) call() else def
    }


    /**************************************************************
     *
     *                      Remote Config
     *
     ***************************************************************/


    /**
     * @see [EwConfigSDK.getStringValue]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.getStringValue", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun getStringValue(key: String, default: String = ""): String {
        // The default serves twice: as the fallback when config is disabled, and as EwConfigSDK's
        // own default for a missing key.
        return runConfigFun(default) { EwConfigSDK.getStringValue(key, default) }
    }

    /**
     * @see [EwConfigSDK.getDoubleValue]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.getDoubleValue", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun getDoubleValue(key: String, defaultValue: Double = 0.0): Double {
        return runConfigFun(defaultValue) { EwConfigSDK.getDoubleValue(key, defaultValue) }
    }

    /**
     * @see [EwConfigSDK.getFloatValue]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.getFloatValue", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun getFloatValue(key: String, defaultValue: Float = 0f): Float {
        return runConfigFun(defaultValue) { EwConfigSDK.getFloatValue(key, defaultValue) }
    }

    /**
     * @see [EwConfigSDK.getIntValue]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.getIntValue", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun getIntValue(key: String, defaultValue: Int = 0): Int {
        return runConfigFun(defaultValue) { EwConfigSDK.getIntValue(key, defaultValue) }
    }

    /**
     * @see [EwConfigSDK.getLongValue]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.getLongValue", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun getLongValue(key: String, defaultValue: Long = 0L): Long {
        return runConfigFun(defaultValue) { EwConfigSDK.getLongValue(key, defaultValue) }
    }

    /**
     * @see [EwConfigSDK.getBooleanValue]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.getBooleanValue", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun getBooleanValue(key: String, defaultValue: Boolean = false): Boolean {
        return runConfigFun(defaultValue) { EwConfigSDK.getBooleanValue(key, defaultValue) }
    }

    /**
     * @see [EwConfigSDK.get]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.get", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun get(key: String): RemoteValue {
        // A RemoteValueImp with STATIC source and a null value is built on every call, even when
        // EwConfigSDK answers.
        return runConfigFun(RemoteValueImp(ValueSource.STATIC, null)) { EwConfigSDK.get(key) }
    }


    /**
     * @see [EwConfigSDK.setOnParamsListener]
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("onParamChangeListener,addOnParamsLoadedListener", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun setOnlineParamsListener(listener: OnParamsListener) {
        // The assignment lambda yields Unit, so T is inferred as Unit; when config is disabled,
        // the listener is discarded without notice.
        return runConfigFun(Unit) { EwConfigSDK.onParamsListener = listener }
    }

    /*
    *
    * @see [EwEventSDK.setUserProperty]
    */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.setUserProperty", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun setUserProperty(context: Context, propertyName: String, propertyValue: String){
        return runEventFun(Unit) { EwEventSDK.setUserProperty(context, propertyName, propertyValue) }
    }

    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.logEvent", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun logEvent(context: Context, event: String){
        return runEventFun(Unit) { EwEventSDK.logEvent(context, event) }
    }

    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.logEvent", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun logEvent(context: Context, event: String, params: Bundle){
        return runEventFun(Unit) { EwEventSDK.logEvent(context, event, params) }
    }

    /*
    *
    * @see [EwEventSDK.logEvent]
    *内部会把key/value都自动转成字符串存储,用Map<String,Any?>方法,用户端不需要类型转换,且map键值可以灵活组装区分事件参数项
    */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.logEvent", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun logEvent(context: Context, event: String, params: Map<String, Any?>){
        // Each value is converted with toString() while keys stay as they are, so null becomes the
        // string "null"; for example {"level": 3, "vip": null} is sent as {"level": "3", "vip":
        // "null"}.
        return runEventFun(Unit) { EwEventSDK.logEvent(context, event, params.mapValues { it.value.toString() }) }
    }


    ////////////////////Event SDK/////////


    /**
     * 提供初始化入口
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.initialize", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun initializeEvent(application: Application, analyticsPlatforms: Array<AnalyticsPlatform>){
        // Order is preserved one-to-one; any platform whose value matches no EventPlatform becomes
        // UMENG, so the array handed to EwEventSDK can contain UMENG twice, and an empty input
        // stays empty.
        return runEventFun(Unit) { EwEventSDK.initialize(
            application,
            analyticsPlatforms.map { value ->
                EwEventSDK.EventPlatform.values().find { value == it.value } ?: EwEventSDK.EventPlatform.UMENG
            }.toTypedArray())
        }
    }
    /**
     *
     * 会替代默认第一方事件SDK输出 一般只有全局只注册一次 注册在最前 被流程包裹才能监听所有埋点事件输出
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.setOnAnalyticsListener", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun setAnalyticsListener(listener: OnAnalyticsListener) {
        // Replaces whatever listener EwEventSDK held; when events are disabled, the listener is
        // never installed.
        return runEventFun(Unit) { EwEventSDK.onAnalyticsListener = listener }
    }

    /**
     * @see [EwEventSDK.propertiesMap]
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.propertiesMap", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun propertiesMap(): Map<String, String> {
        // A new empty map is allocated on each call as the fallback, so callers can't share or
        // mutate a common instance.
        return runEventFun(HashMap<String, String>()) { EwEventSDK.propertiesMap() }
    }

    /**
     * @see [EwEventSDK.propertyNames]
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.propertyNames", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun propertyNames(): Set<String> {
        return runEventFun(HashSet<String>()) { EwEventSDK.propertyNames() }
    }

    /**
     * @see [EwEventSDK.propertyValue]
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.propertyValue", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun propertyValue(name: String): String? {
        // The explicit String? type argument lets null act as the fallback; otherwise T would be
        // inferred as Nothing?.
        return runEventFun<String?>(null) { EwEventSDK.propertyValue(name) }
    }

    /**
     *
     *  activity/fragment 等生命周期绑定
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.onCreate", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun onCreate(activity: Activity) {
        // Equivalent to runEventFun(Unit), but written as a direct check; when disabled, the
        // lifecycle call is dropped.
        if (supportEventSDK) EwEventSDK.onCreate(activity)
    }

    /**
     *
     *  activity/fragment 等生命周期绑定
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.onResume", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun onResume(activity: Activity) {
        if (supportEventSDK) EwEventSDK.onResume(activity)
    }

    /**
     *
     *  activity/fragment 等生命周期绑定
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.onPause", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun onPause(activity: Activity) {
        if (supportEventSDK) EwEventSDK.onPause(activity)
    }

    /**
     *
     *  activity/fragment 等生命周期绑定
     */
    @Deprecated("建议改用EwEventSDK支持", ReplaceWith("EwEventSDK.onDestroy", "com.ixtafen.event.EwEventSDK"))
    @JvmStatic
    fun onDestroy(activity: Activity) {
        if (supportEventSDK) EwEventSDK.onDestroy(activity)
    }


    @JvmStatic
    fun onAdEvent(context: Context, eventName:String, flags:String? = null, adId:String? = null,
                  adType:String? = null, adProvider:String ? = null) {
        // Only non-null arguments become entries, under fixed snake_case keys; calling with just
        // eventName logs an empty map.
        val map = hashMapOf<String, String>()
        flags?.let { map["flags"] = it }
        adId?.let { map["ad_id"] = it  }
        adType?.let { map["ad_type"] = it }
        adProvider?.let { map["ad_provider"] = it  }
        // HashMap<String, String> resolves to the Map<String, Any?> overload, so the event gate
        // and toString conversion apply, though the values are already strings.
        logEvent(context,eventName,map)
    }

    @JvmStatic
    fun onPurchaseEvent(context: Context, eventName:String, flags:String? =null,
                        payEvtKey: String? = null, orderId:String? = null, currency: String?= null,
                        price: String?= null, itemId: String?= null, itemType: String?= null){
        // Same pattern as onAdEvent; price stays the caller's string and is not parsed or
        // formatted.
        val map = hashMapOf<String, String>()
        flags?.let { map["flags"] = it }
        payEvtKey?.let { map["pay_evt_key"] = it  }
        orderId?.let { map["order_id"] = it }
        currency?.let { map["currency"] = it  }
        price?.let { map["price"] = it }
        itemId?.let { map["item_id"] = it }
        itemType?.let { map["item_type"] = it }
        // Dispatches through the Map overload, so nothing is logged when supportEventSDK is false.
        logEvent(context,eventName,map)
    }


    ////////////////////Config SDK/////////

    /**
     * 提供初始化入口
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.initialize", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun initializeConfig(application: Application, remoteSource: RemoteSource){
        // The local RemoteSource is compared against each EwConfigSDK.RemoteSource's value; if
        // none matches, initialization proceeds with UMENG.
        return runConfigFun(Unit) { EwConfigSDK.initialize(application,
            EwConfigSDK.RemoteSource.values().find { remoteSource == it.value } ?: EwConfigSDK.RemoteSource.UMENG)
        }
    }

    /**
     * 网络配置方法 在这里访问接口-解析json
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.setOnlineJsonProvider", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun setOnlineJsonProvider(provider: OnlineJsonProvider) {
        // Stored on EwConfigSDK only when config is enabled; otherwise the provider is ignored.
        return runConfigFun(Unit) { EwConfigSDK.onlineJsonProvider = provider }
    }


    /**
     * 网络配置方法 在这里访问接口-序列化{ name: RemoteParam }
     */
    @Deprecated("建议改用EwConfigSDK支持", ReplaceWith("EwConfigSDK.setOnlineParamsProvider", "com.ixtafen.config.EwConfigSDK"))
    @JvmStatic
    fun setOnlineParamsProvider(provider: OnlineParamsProvider) {
        // Same gating as setOnlineJsonProvider.
        return runConfigFun(Unit) { EwConfigSDK.onlineParamsProvider = provider }
    }

    /**
     * 针对同个code标识 配置值不同参数
     */
    enum class ValueSource {
        /**
         * STATIC is the source tagged on the fallback value that get() returns when config is
         * disabled.
         */
        STATIC// java设置值,
        ,LOCAL // json文件设置值
        ,REMOTE // 远程配置列表加载
    }

    /**
     * Firebase=firebase;
     * Umeng=友盟远程配置;
     * Config_Json_notSupportYet=本地json配置;
     * Custom=自定义配置;
     */
    enum class RemoteSource{
        /**
         * Matched by initializeConfig against EwConfigSDK.RemoteSource values, with unmatched
         * entries mapped to UMENG.
         */
        FIREBASE
        ,UMENG
        ,YIFAN
        ,CONFIG_JSON_notSupportYet
        ,CUSTOM
    }

    /**
     * Firebase=firebase;
     * Umeng=友盟;
     *
     */
    enum class AnalyticsPlatform{
        /**
         * Matched by initializeEvent against EwEventSDK.EventPlatform values, with unmatched
         * entries mapped to UMENG.
         */
        FIREBASE
        ,UMENG
        ,YIFAN
    }

}
