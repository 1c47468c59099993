/*
 * Builds a Param from a JSON object by reading three optional keys. A missing or JSON-null key
 * leaves its field at null, null or false.
 */
package com.ixtafen.config.bean

import org.json.JSONObject

data class Param(
    /**
     * 该值来自于当前超参数测试，阐述被测试的值
     */
    val changeValue: Boolean?,
    /**
     * 该值来自于超参数，阐述应该和该属性一起改变
     */
    val bindProperty: String?,
    /**
     * 该值来自于超参数，阐述应该和该属性一起改变只在首次获取值的时候
     */
    val bindOnlyFirst: Boolean,
) {
    companion object {
        fun getInstance(jsonObject: JSONObject): Param {
            var changeValue: Boolean? = null
            var bindProperty: String? = null
            var bindOnlyFirst = false
            try {
                // Because isNull is also true for a missing key, both absent and null give a null
                // changeValue. A present value that is not a boolean becomes false through
                // optBoolean's fallback.
                changeValue = if (!jsonObject.isNull("change_value")) {
                    jsonObject.optBoolean("change_value", false)
                } else null
                if (!jsonObject.isNull("bind_property")) {
                    bindProperty = jsonObject.optString("bind_property")
                }
                // The key is matched case-sensitively, so "bind_onlyFirst" would be ignored and
                // the field would stay false.
                if (!jsonObject.isNull("bind_OnlyFirst")) {
                    bindOnlyFirst = jsonObject.optBoolean("bind_OnlyFirst")
                }
            } catch (e: Exception) {
                // 解析失败时保留已读取的值
            }
            return Param(changeValue, bindProperty, bindOnlyFirst)
        }
    }
}
