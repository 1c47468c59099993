/*
 * Evaluates JSON condition objects, written with $and, $or, $nor, $not and per-field operators,
 * against values fetched through a key lookup function. parse walks each top-level entry: a
 * $random entry stores a persisted random number, and any other entry is evaluated and its Boolean
 * result goes to the session pool. andFilter and the array filters recurse into each other, while
 * comparisonOperators reads one field and dispatches to the number, version, string, membership
 * and range helpers. Evaluation stops at the first deciding clause, so later fields are neither
 * read nor tracked.
 */
package com.ixtafen.config.util

import com.ixtafen.config.bean.AssociatedParam
import com.ixtafen.config.semver4j.Semver
import com.ixtafen.status.EwTriggerSDK
import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.util.StatusFlag
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.HashSet
import kotlin.random.Random

object JsonParser {

    /**
     * Fields of the object are combined with AND, so an empty object matches.
     */
    fun isMatch(jObject: JSONObject, map: (key: String) -> Any?): Boolean {
        return andFilter(jObject, map)
    }

    fun parse(jObject: JSONObject, sessionPool: StatusPool, persistPool: StatusPool, associatedParamMap: HashMap<String, AssociatedParam>, listener: OnStatusChangeListener, readMap: (key: String) -> Any?) {
        // Entries whose value is not a JSON object are skipped; each key is also the key written
        // to the pools.
        jObject.keys().forEach { key ->
            val json = jObject.optJSONObject(key) ?: return@forEach
            val randomJArray = json.optJSONArray("\$random")
            if (randomJArray != null) {
                // Only created when the persistent pool has no value, so a later parse keeps the
                // stored number.
                if (persistPool.getValue(key) == null) {
                    createRandomValue(key, randomJArray, persistPool)
                }
            } else {
                val keys = HashSet<String>()
                // Because evaluation short-circuits, the tracked set holds only the keys read
                // before the result was decided.
                sessionPool.set(key, isMatch(json, KeyTrackingFunction(keys, readMap)))
                // Only conditions that read at least one key get an AssociatedParam and register
                // the listener.
                if (keys.isNotEmpty()) {
                    associatedParamMap[key] = AssociatedParam(StatusFlag.createArray(keys), json)
                    EwTriggerSDK.statusListeners.addListener(listener)
                }
            }
        }
    }

    /**
     * Every key must pass; an operator holding the wrong JSON type, such as $or without an array,
     * is skipped and counts as passing.
     */
    private fun andFilter(jObject: JSONObject, map: (key: String) -> Any?): Boolean {
        jObject.keys().forEach { key ->
            when (key) {
                "\$or" -> {
                    jObject.optJSONArray(key)?.let {
                        if (!orFilter(it, map)) return false
                    }
                }
                "\$and" -> {
                    jObject.optJSONArray(key)?.let {
                        if (!andFilter(it, map)) return false
                    }
                }
                "\$nor" -> {
                    jObject.optJSONArray(key)?.let {
                        if (!norFilter(it, map)) return false
                    }
                }
                "\$not" -> {
                    jObject.optJSONObject(key)?.let {
                        if (!notFilter(it, map)) return false
                    }
                }
                else -> {
                    jObject.opt(key)?.let {
                        if (!comparisonOperators(key, it, map)) return false
                    }
                }
            }
        }
        return true
    }

    /**比较运算符*/
    private fun comparisonOperators(key: String, jValue: Any, map: (key: String) -> Any?): Boolean {
        val mValue = map(key)
        // Only single-entry objects act as operators, e.g. {"$gt": 5}; larger objects fall through
        // to plain equality.
        if (jValue is JSONObject && jValue.length() == 1) {
            jValue.keys().forEach curKey@ { jKey ->
                val value = jValue.opt(jKey) ?: return@curKey //这里只会循环一次，局部return
                // {"$null": true} passes when the read value is null, {"$null": false} when it is
                // not; $regex matches anywhere in the read text.
                return when (jKey) {
                    "\$gt" -> comparisonOperator(value, mValue, GtDouble, GtSemver)
                    "\$gte" -> comparisonOperator(value, mValue, GteDouble, GteSemver)
                    "\$lt" -> comparisonOperator(value, mValue, LtDouble, LtSemver)
                    "\$lte" -> comparisonOperator(value, mValue, LteDouble, LteSemver)
                    "\$eq" -> value == mValue
                    "\$ne" -> value != mValue
                    "\$in" -> inFilter(value, mValue)
                    "\$notIn" -> notInFilter(value, mValue)
                    "\$null" -> (value == true) == (mValue == null)
                    "\$notNull" -> (value == true) == (mValue != null)
                    "\$between" -> betweenFilter(value, mValue)//值在value之间（包含当前值）
                    "\$not" -> !comparisonOperators(key, value, map)
                    "\$contains" -> stringCompare(value, mValue, ContainsString)
                    "\$notContains" -> stringCompare(value, mValue, NotContainsString)
                    "\$startsWith" -> stringCompare(value, mValue, StartsWithString)
                    "\$endsWith" -> stringCompare(value, mValue, EndsWithString)
                    "\$regex" -> if (mValue != null) "$value".toRegex().containsMatchIn("$mValue") else false
                    else -> jValue == mValue
                }
            }
        }
        // A bare array is shorthand for $in: ["a", "b"] passes when the read value equals either
        // element.
        if (jValue is JSONArray) {
            return inFilter(jValue, mValue)
        }
        // Uses equals, so type must match as well as content.
        return jValue == mValue
    }

    /**比较大小（数字和版本比较）*/
    private fun comparisonOperator(jValue: Any, mValue: Any?, doubleCompare: (Double, Double) -> Boolean, semverCompare: (Semver, String) -> Boolean,): Boolean {
        if (mValue == null) {
            return false
        }
        // With two numbers the read value goes first, so $gt 5 with read 7 checks 7 > 5; otherwise
        // read "1.2.3" with $gt "1.2.0" calls Semver("1.2.3").isGreaterThan("1.2.0").
        return if (mValue is Number && jValue is Number) {
            doubleCompare(mValue.toDouble(), jValue.toDouble())
        } else {
            semverCompare(Semver("$mValue"), "$jValue")
        }
    }

    /**字符串比较*/
    private fun stringCompare(jValue: Any, mValue: Any?, compare: (String, String) -> Boolean): Boolean {
        if (mValue == null) {
            return false
        }
        // The read value is passed first and the configured string second.
        return compare("$mValue", "$jValue")
    }

    /**
     * A null read value or a non-array config fails.
     */
    private fun inFilter(jArray: Any, mValue: Any?): Boolean {
        if (jArray !is JSONArray) return false
        if (mValue == null) {
            return false
        }
        for (i in 0 until jArray.length()) {
            if (jArray.opt(i) == mValue) {
                return true
            }
        }
        return false
    }

    /**
     * A null read value counts as not in the list; a non-array config still fails.
     */
    private fun notInFilter(jArray: Any, mValue: Any?): Boolean {
        if (jArray !is JSONArray) return false
        if (mValue == null) {
            return true
        }
        for (i in 0 until jArray.length()) {
            if (jArray.opt(i) == mValue) {
                return false
            }
        }
        return true
    }

    /**
     * Inclusive on both ends: [1, 10] with read 10 gives 10 >= 1 and 10 <= 10, so it passes;
     * elements past the second are ignored.
     */
    private fun betweenFilter(jArray: Any, mValue: Any?): Boolean {
        if (jArray !is JSONArray || jArray.length() < 2) return false
        if (mValue == null) return false
        val jGte = jArray.opt(0) ?: return false
        val jLte = jArray.opt(1) ?: return false
        return comparisonOperator(jGte, mValue, GteDouble, GteSemver) && comparisonOperator(jLte, mValue, LteDouble, LteSemver)
    }

    /**
     * An empty array matches.
     */
    private fun andFilter(jArray: JSONArray, map: (key: String) -> Any?): Boolean {
        for (i in 0 until jArray.length()) {
            val jObject = jArray.optJSONObject(i)
            if (!andFilter(jObject, map)) {
                return false
            }
        }
        return true
    }

    /**
     * An empty array fails.
     */
    private fun orFilter(jArray: JSONArray, map: (key: String) -> Any?): Boolean {
        for (i in 0 until jArray.length()) {
            val jObject = jArray.optJSONObject(i)
            if (andFilter(jObject, map)) {
                return true
            }
        }
        return false
    }

    /**
     * Passes only if no object matches; an empty array passes.
     */
    private fun norFilter(jArray: JSONArray, map: (key: String) -> Any?): Boolean {
        for (i in 0 until jArray.length()) {
            val jObject = jArray.optJSONObject(i)
            if (andFilter(jObject, map)) {
                return false
            }
        }
        return true
    }

    private fun notFilter(jObject: JSONObject, map: (key: String) -> Any?): Boolean {
        return !andFilter(jObject, map)
    }

    /**生成随机数*/
    private fun createRandomValue(key: String, jArray: JSONArray, persistPool: StatusPool) {
        // Nothing is stored, so creation is tried again on the next parse.
        if (jArray.length() < 2) {
            return
        }
        val left = jArray.opt(0)
        val right = jArray.opt(1)
        // Upper bound is exclusive: [1, 5] yields 1 to 4; nextInt throws unless right > left.
        // Mixed bound types store nothing.
        if (left is Int && right is Int) {
            persistPool.set(key, Random(System.currentTimeMillis()).nextInt(left, right))
        } else if (left is Double && right is Double) {
            // [1.0, 2.0] gives a value from 1.0 up to 2.0, excluding 2.0; JSON decimals are Doubles.
            persistPool.set(key, (left + (right - left) * Random(System.currentTimeMillis()).nextDouble()).toFloat())
        }
    }
}
