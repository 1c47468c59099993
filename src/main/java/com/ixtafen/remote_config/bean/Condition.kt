/*
 * Condition applies when the clock respects its optional end or start bound and every listed
 * property equals the SDK's current value.
 */
package com.ixtafen.remote_config.bean

import com.ixtafen.remote_config.EwAnalyticsSDK

data class Condition(val version: Int,
                     val limitEndTime: Boolean? = null,
                     val time: Long = 0,
                     val properties: Map<String, String>? = null) {

    fun isMatch(): Boolean {
        // limitEndTime == true: time is an end time; limitEndTime == false: time is a start time
        if (limitEndTime == true && System.currentTimeMillis() > time) {
            return false
        } else if (limitEndTime == false && System.currentTimeMillis() <= time) {
            return false
        }

        properties?.forEach {
            val currentValue = EwAnalyticsSDK.propertyValue(it.key)
            if (it.value != currentValue) {
                return false
            }
        }
        return true
    }

}
