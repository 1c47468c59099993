/*
 * Sends analytics events and user properties to up to three backends: Firebase, Umeng and Yifan. A
 * backend is used only if its library classes load when the object is built and if it is switched
 * on. checkPlatform(platforms) switches backends on, and each enable getter combines that with the
 * EwEventSDK onlyThisPlatform flags and, for Umeng, with disableUmengLog. Shared default
 * parameters live in a concurrent map; the logEvent overloads merge them with per-call parameters,
 * send the result to every enabled backend, then notify the registered listeners and
 * EwEventSDK.onAnalyticsListener and write a log line.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.EwEventSDK.EventPlatform
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.event.log.EventLog
import com.ixtafen.remote_config.exception.EwAnalyticsException
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.status.EwStatusSDK
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.google.firebase.analytics.FirebaseAnalytics
import com.umeng.analytics.MobclickAgent
import java.util.concurrent.ConcurrentHashMap

open class AnalyticsManager(private val listeners: AnalyticsChangeNotifier<OnEventActionListener>) {

    protected val propertiesMap = hashMapOf<String, String>()
    /**
     * Kept concurrent because it is both changed and copied. Each logEvent takes a fresh HashMap
     * snapshot, so later add/remove calls never change a map that was already handed to listeners.
     */
    private val defaultEventParameters = ConcurrentHashMap<String, Any>()

    /**
     * Written only by checkPlatform() during init, so these flags reflect which libraries were
     * present when the object was built.
     */
    private var supportFirebase = false
    private var supportUmeng = false
    private var supportYifan = false

    init {
        checkPlatform()
    }

    /**
     * Writes into the given map, so keys already there are overwritten. The Bundle overload relies
     * on this to let event parameters replace defaults with the same key. Null bundle values are
     * skipped.
     */
    private fun bundleToMap(bundle: Bundle, map: HashMap<String, Any> = hashMapOf()): HashMap<String, Any> {
        bundle.keySet().forEach {
            bundle.get(it)?.let { value ->
                map[it] = value
            }
        }
        return map
    }

    private fun checkPlatform() {
        // check Firebase
        try {
            // Resolving the class literal loads the class. If the library is absent, the resulting
            // error is caught as a Throwable and the flag stays false.
            FirebaseAnalytics::class.java
            supportFirebase = true
        } catch (_: Throwable) { }
        // check Umeng
        try {
            MobclickAgent::class.java
            supportUmeng = true
        } catch (_: Throwable) { }
        // check Yifan
        try {
            YFDataAgent::class.java
            // Yifan counts as supported only when both of its classes resolve.
            AcquInitCallBack::class.java
            supportYifan = true
        } catch (_: Throwable) { }
    }

    private var enableFirebase = false
        get() = if (supportFirebase) {
            // The onlyThisPlatform flags override the stored value. If FIREBASE is the only
            // platform, the result is true even if Firebase was never enabled. If UMENG or YIFAN
            // is the only platform, the result is false even after enabling Firebase.
            when {
                EwEventSDK.FIREBASE.onlyThisPlatform -> true
                EwEventSDK.UMENG.onlyThisPlatform || EwEventSDK.YIFAN.onlyThisPlatform -> false
                else -> field
            }
        } else false

    /**
     * The Boolean return tells callers whether the event was actually sent, which they use to
     * build the "platform:[...]" log text.
     */
    private fun logFirebaseEvent(context: Context, event: String, params: Bundle?): Boolean {
        if (!enableFirebase) return false
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
        return true
    }

    private fun logUmengEvent(context: Context, event: String, params: Map<String, Any>?): Boolean {
        if (!enableUmeng) return false

        // With no parameters the plain onEvent call is used; a map goes through onEventObject.
        if (params == null) {
            MobclickAgent.onEvent(context, event)
        } else {
            MobclickAgent.onEventObject(context, event, params)
        }

        return true
    }

    private fun logYiFanEvent(event: String, params: Map<String, Any>?): Boolean {
        if (!enableYiFan) return false
        YFDataAgent.trackEvents(event, params)
        return true
    }

    /**
     * Known primitive types keep their type, and anything else becomes a string. For example, 3
     * goes in with putInt, while listOf(1) is stored as the string "[1]".
     */
    private fun mapToBundle(map: Map<String, Any>): Bundle {
        return Bundle().apply {
            map.forEach { (key, value) ->
                when (value) {
                    is Int -> putInt(key, value)
                    is Long -> putLong(key, value)
                    is Boolean -> putBoolean(key, value)
                    is String -> putString(key, value)
                    is Float -> putFloat(key, value)
                    is Double -> putDouble(key, value)
                    else -> putString(key, value.toString())
                }
            }
        }
    }

    open fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
        // Firebase and the listeners receive this string. Yifan gets the raw value, and the status
        // store gets a typed value, with a Double such as 1.5 narrowed to 1.5f.
        val propertyValueStr = propertyValue.toString()
        // firebase
        if (enableFirebase) {
            FirebaseAnalytics.getInstance(context).setUserProperty(propertyName, propertyValueStr)
        }
        // yifan
        if (enableYiFan) {
            val map = mapOf(propertyName to propertyValue)
            YFDataAgent.trackUserSet(map)
        }
        // status
        when(propertyValue) {
            is Boolean -> EwStatusSDK[propertyName] = propertyValue
            is Int -> EwStatusSDK[propertyName] = propertyValue
            is Float -> EwStatusSDK[propertyName] = propertyValue
            is Long -> EwStatusSDK[propertyName] = propertyValue
            is String -> EwStatusSDK[propertyName] = propertyValue
            is Double -> EwStatusSDK[propertyName] = propertyValue.toFloat()
            else -> EwStatusSDK[propertyName] = propertyValue.toString()
        }

        listeners.notifyListeners { onAddProperty(propertyName, propertyValueStr) }
        EventLog.info("setUserProperty", "propertyName:$propertyName", "propertyValue:$propertyValueStr")
    }


    //-----------------------------------------------自定义事件-----------------------------------------------//

    fun checkPlatform(platforms: Array<EventPlatform>) {
        // Backends can only be switched on here, never off. The checks run in a fixed FIREBASE,
        // UMENG, YIFAN order whatever the array order. The first missing library throws, and
        // backends enabled before that point stay enabled: with [FIREBASE, UMENG] and no Umeng
        // library, Firebase ends up on and then the exception is raised.
        if (platforms.contains(EventPlatform.FIREBASE)) {
            if (supportFirebase) {
                enableFirebase = true
            } else throw EwAnalyticsException("未集成com.google.firebase:firebase-analytics依赖库")
        }
        if (platforms.contains(EventPlatform.UMENG)) {
            if (supportUmeng) {
                enableUmeng = true
            } else throw EwAnalyticsException("未集成com.umeng.umsdk:common依赖库")
        }
        if (platforms.contains(EventPlatform.YIFAN)) {
            if (supportYifan) {
                enableYiFan = true
            } else throw EwAnalyticsException("未集成com.fineboost.sdk:dataacqu依赖库")
        }
    }

    fun addDefaultEventParameters(context: Context, key: String, value: Any) {
        // A repeated key replaces its earlier value. The whole map is then re-sent to Firebase, so
        // Firebase applies defaults on its own side, which is why logEvent does not merge defaults
        // into Firebase parameters.
        defaultEventParameters[key] = value

        if (enableFirebase) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(mapToBundle(defaultEventParameters))
        }

        EventLog.info("addDefaultEventParameters", "key:$key", "value:$value")
    }

    fun removeDefaultEventParameters(context: Context, key: String) {
        // If the key was absent, the log shows a null value, but the map is still re-sent to
        // Firebase.
        val value = defaultEventParameters.remove(key)

        if (enableFirebase) {
            FirebaseAnalytics.getInstance(context).setDefaultEventParameters(mapToBundle(defaultEventParameters))
        }

        EventLog.info("removeDefaultEventParameters", "key:$key", "value:$value")
    }

    fun logEvent(context: Context, event: String) {
        // default parameters
        val defaultParams = if (defaultEventParameters.isEmpty()) null
        else HashMap(defaultEventParameters)
        // log
        val logStr = StringBuilder("platform:[")
        // Firebase gets null parameters and relies on the defaults set through
        // setDefaultEventParameters. Umeng and Yifan get the snapshot, or null when there are no
        // defaults.
        if (logFirebaseEvent(context, event, null)) logStr.append("firebase,")
        if (logUmengEvent(context, event, defaultParams)) logStr.append("umeng,")
        if (logYiFanEvent(event, defaultParams)) logStr.append("yifan")
        // notify
        listeners.notifyListeners { onTrackEvent(event, defaultParams) }
        logStr.append(']')
        EventLog.info("logEvent", event, logStr.toString())

        // This global listener receives the same map instance as the registered listeners.
        EwEventSDK.onAnalyticsListener?.onTrackEvent(event, defaultParams)
    }

    fun logEvent(context: Context, event: String, params: Bundle) {
        // log
        val logStr = StringBuilder("platform:[")
        // Firebase receives the caller's Bundle unchanged. Umeng and Yifan get the defaults
        // overlaid by the bundle values: defaults {a=1} with bundle {a=2,b=3} gives {a=2,b=3}.
        if (logFirebaseEvent(context, event, params)) logStr.append("firebase,")
        // default parameters
        val p = HashMap<String, Any>(defaultEventParameters)
        bundleToMap(params, p) // log with defaultParams
        if (logUmengEvent(context, event, p)) logStr.append("umeng,")
        if (logYiFanEvent(event, p)) logStr.append("yifan")
        logStr.append(']')
        EventLog.info("logEvent", event, p, logStr.toString())

        // notify
        listeners.notifyListeners { onTrackEvent(event, p) }
        EwEventSDK.onAnalyticsListener?.onTrackEvent(event, p)
    }

    fun logEvent(context: Context, event: String, params: Map<String, Any>) {
        // log
        val logStr = StringBuilder("platform:[")
        // The Firebase label is appended before sending and the return value is ignored; because
        // this block is guarded by the same flag the send checks, the log text still matches what
        // happened.
        if (enableFirebase) {
            logStr.append("firebase,")
            logFirebaseEvent(context, event, mapToBundle(params))
        }
        // default parameters
        val p = hashMapOf<String, Any>()
        p.putAll(defaultEventParameters)
        // Added after the defaults, so per-call values win on duplicate keys.
        p.putAll(params)
        if (logUmengEvent(context, event, p)) logStr.append("umeng,")
        if (logYiFanEvent(event, p)) logStr.append("yifan")
        // notify
        listeners.notifyListeners { onTrackEvent(event, p) }
        logStr.append(']')
        EventLog.info("logEvent", event, p, logStr.toString())
        EwEventSDK.onAnalyticsListener?.onTrackEvent(event, p)
    }

    /**
     * Does nothing in this class; subclasses may override it.
     */
    open fun setLogEnabled(enable: Boolean) { }


    //---------------------------------Activity生命周期回调----------------------------------//

    /**
     * 一帆已移除相关调用方法
     */
    @Deprecated("一帆已移除相关调用方法")
    open fun onCreate(activity: Activity) {}

    /**
     * These lifecycle hooks are empty here and exist for subclasses to override.
     */
    open fun onDestroy(activity: Activity) {}

    open fun onResume(activity: Activity) {}

    open fun onPause(activity: Activity) {}


    /**
     * 设置true，使用Umeng打点事件
     */
    protected var enableUmeng = false
        get() = if (supportUmeng) {
            // Umeng being the only platform beats disableUmengLog. Without any onlyThisPlatform
            // flag, disableUmengLog=true yields false even after Umeng was enabled.
            when {
                EwEventSDK.UMENG.onlyThisPlatform -> true
                disableUmengLog || EwEventSDK.FIREBASE.onlyThisPlatform || EwEventSDK.YIFAN.onlyThisPlatform -> false
                else -> field
            }
        } else false

    /**
     * 设置true，使用YiFan打点事件
     */
    protected var enableYiFan = false
        get() = if (supportYifan) {
            // Follows the same precedence as the Firebase getter: its own only-platform flag
            // forces true, and another backend's only-platform flag forces false.
            when {
                EwEventSDK.YIFAN.onlyThisPlatform -> true
                EwEventSDK.FIREBASE.onlyThisPlatform || EwEventSDK.UMENG.onlyThisPlatform -> false
                else -> field
            }
        } else false

    /**
     * Returns the map's live key view rather than a copy, so later changes to propertiesMap show
     * through it.
     */
    fun propertyNames(): Set<String> = propertiesMap.keys

    fun propertyValue(name: String): String? = propertiesMap[name]

    fun propertiesMap(): Map<String, String> = propertiesMap

    /**
     * The flag is shared by all instances and read on every enableUmeng access, so changing it
     * affects every later event.
     */
    companion object {
        // 为true时，除非仅使用Umeng，否则不使用Umeng打点
        var disableUmengLog = false
    }
}
