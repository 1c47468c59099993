/*
 * Turns the extra config into a flat key-to-string map and writes into the caller's conditionJson,
 * so each condition's random draw persists and is reused across keys and later calls. Plain values
 * pass straight through, and object values try their conditions in array order.
 */
package com.ixtafen.config.util

import org.json.JSONObject
import kotlin.random.Random

/**
 * Parses the extra config: {"params": {key: value | {"value": default, "conditions":
 * [{"name": condition, "range": [from, to], "value": value}]}}}. Each condition name gets one draw
 * in 0..99, kept in the condition map; the first entry whose range holds the draw (from inclusive,
 * to exclusive) gives the value, else the default.
 */
internal object CustomConfigParse {

    /**
     * Null when there is no "params" object.
     */
    fun parse(json: JSONObject, conditionJson: JSONObject): Map<String, String>? {
        val params = json.optJSONObject("params") ?: return null
        val result = HashMap<String, String>()
        params.keys().forEach { key ->
            val param = params.optJSONObject(key)
            if (param == null) {
                // A non-object value is stored via toString, e.g. the number 5 becomes "5".
                result[key] = params.opt(key)?.toString() ?: return@forEach
                return@forEach
            }
            var value = param.opt("value")?.toString()
            val conditions = param.optJSONArray("conditions")
            for (i in 0 until (conditions?.length() ?: 0)) {
                val condition = conditions!!.optJSONObject(i) ?: continue
                val name = condition.optString("name")
                val range = condition.optJSONArray("range") ?: continue
                if (name.isEmpty() || range.length() < 2) continue
                if (!conditionJson.has(name)) {
                    conditionJson.put(name, Random.nextInt(100))
                }
                val draw = conditionJson.optInt(name)
                // Example: a draw of 30 with range [0, 50] matches; a draw of 50 does not, since
                // the upper bound is exclusive, so the next condition is tried.
                if (draw >= range.optInt(0) && draw < range.optInt(1)) {
                    value = condition.opt("value")?.toString()
                    break
                }
            }
            // A param with no default whose conditions all miss is left out of the result.
            value?.let { result[key] = it }
        }
        return result
    }
}
