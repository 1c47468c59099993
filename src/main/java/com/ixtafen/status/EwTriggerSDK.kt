/*
 * Routes app events to three listener groups: generic trigger listeners, ad listeners and
 * status-change listeners. Each typed trigger method first notifies its own group or records a
 * value in EwStatusSDK. It then sends a generic event whose parameter map is built from the Params
 * keys. trigger works the other way: it takes a generic event and map, notifies generic listeners
 * first, and rebuilds typed calls for ad and param-change events. EwStatusSDK joins the status
 * listeners when it is first accessed.
 */
package com.ixtafen.status

import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.ActionNotifier
import com.ixtafen.status.interf.AdListener
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.interf.OnTriggerListener
import java.util.HashMap

object EwTriggerSDK {
    object Event {

        /**
         * 埋点事件
         *
         * 参考后面事件参数中的Key[Params]
         * @see Params
         */
        const val UserProperty = "userProperty"

        /**
         * 埋点事件
         *
         * 参考后面事件参数中的Key[Params]
         * @see Params
         */
        const val Ad = "ad"


        const val AbTest = "AbTest"

        /**
         * 埋点事件
         *
         * 参考后面事件参数中的Key[Params]
         * @see Params
         * @see OnStatusChangeListener
         */
        const val ParamChange = "paramChange"
    }

    /**
     * Keys of the event parameter maps; nullable values are left out of the map rather than
     * stored.
     */
    object Params {
        const val UserPropertyName = "userPropertyName"
        const val UserPropertyValue = "userPropertyValue"

        /**
         * 广告类型，类型为Int
         */
        const val AdType = "adType"

        /**
         * 类型为Int
         */
        const val AdResult = "adResult"

        /**
         * 类型为String
         *
         * 广告平台
         */
        const val AdPlatform = "adPlatform"

        const val AbTestName = "abTestName"
        const val AbTestVariant = "abTestVariant"

        /**
         * 发生变更的存储值的key
         */
        const val ParamKey = "paramKey"

        /**
         * 变更前的值，先前的值为空时不包含此参数
         */
        const val ParamOldValue = "paramOldValue"

        /**
         * 变更后的新值
         */
        const val ParamValue = "paramValue"
    }

    /**
     * Generic listeners receive every event sent here, both from the typed methods and from
     * trigger.
     */
    val listeners = ActionNotifier<OnTriggerListener>()
    val adListeners = ActionNotifier<AdListener>()
    val statusListeners = ActionNotifier<OnStatusChangeListener>()

    fun addActionListener(actionListener: OnTriggerListener) {
        listeners.addListener(actionListener)
    }

    fun removeActionListener(actionListener: OnTriggerListener) {
        listeners.removeListener(actionListener)
    }

    private fun innerDoAction(action: String, params: Map<String, Any>) {
        listeners.notifyListeners { onTrigger(action, params) }
    }

    /**
     * A missing key or a failed parse gives null, e.g. "7" or 7L gives 7, while "7.5" gives null.
     */
    private fun Map<String, Any>.getIntParam(key: String): Int? {
        return get(key)?.let {
            when(it) {
                is Int -> it
                else -> try {
                    it.toString().toInt()
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    fun triggerAbTest(variant: String, abTestName: String? = null) {
        // The variant goes into EwStatusSDK under the abtest key, and the test name is sent only
        // when given.
        EwStatusSDK.set(EwStatusSDK.Params.AbTest, variant)
        innerDoAction(Event.AbTest, HashMap<String, Any>().also { params ->
            abTestName?.let { params[Params.AbTestName] = it }
            params[Params.AbTestVariant] = variant
        })
    }

    fun triggerAd(
        @AdListener.ADType adType: Int?,
        @AdListener.ADResult adResult: Int?,
        adPlatform: String?) {
        // Ad listeners hear the event before generic listeners, the reverse of the order in
        // trigger.
        adListeners.notifyListeners { onAdAction(adType, adResult, adPlatform) }
        innerDoAction(Event.Ad, HashMap<String, Any>().also { params ->
            adType?.let { params[Params.AdType] = it }
            adResult?.let { params[Params.AdResult] = it }
            adPlatform?.let { params[Params.AdPlatform] = it }
        })
    }

    fun triggerStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool) {
        // Status listeners, which include EwStatusSDK once it has been accessed, are notified
        // before the paramChange event, and a null old value is left out of its map.
        statusListeners.notifyListeners { onStatusChange(key, newValue, oldValue, statusPool) }
        innerDoAction(Event.ParamChange, HashMap<String, Any>().also { params ->
            params[Params.ParamKey] = key
            params[Params.ParamValue] = newValue
            oldValue?.let { params[Params.ParamOldValue] = it }
        })
    }

    fun triggerUserProperty(propertyName: String, propertyValue: String) {
        // The value is stored in EwStatusSDK under the property name itself, not a Params key.
        EwStatusSDK[propertyName] = propertyValue
        innerDoAction(Event.UserProperty, mapOf(
            Params.UserPropertyName to propertyName,
            Params.UserPropertyValue to propertyValue))
    }

    fun trigger(event: String, params: Map<String, Any>) {
        listeners.notifyListeners { onTrigger(event, params) }
        // Event names other than ad and paramChange reach only the generic listeners.
        when(event) {
            Event.Ad -> {
                adListeners.notifyListeners {
                    onAdAction(adType = params.getIntParam(Params.AdType),
                        adResult = params.getIntParam(Params.AdResult),
                        adPlatform = params[Params.AdPlatform]?.toString())
                }
            }
            Event.ParamChange -> {
                statusListeners.notifyListeners {
                    // A missing key or value becomes the string unknown, every value arrives as a
                    // string, and no pool is passed, e.g. a paramValue of 3 reaches listeners as
                    // "3".
                    onStatusChange(key = params[Params.ParamKey]?.toString() ?: "unknown",
                        newValue = params[Params.ParamValue]?.toString() ?: "unknown",
                        oldValue = params[Params.ParamOldValue]?.toString(),
                        statusPool = null)
                }
            }
            else -> {}
        }
    }
}
