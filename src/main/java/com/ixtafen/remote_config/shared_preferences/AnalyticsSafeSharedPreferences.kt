/*
 * Wraps one SharedPreferences so that typed reads never throw: each read first checks contains,
 * then calls a getter object and turns any exception, such as a type mismatch, into null or the
 * caller's default. Writes pass straight through to the underlying editor.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences
import androidx.core.content.edit

class AnalyticsSafeSharedPreferences(private var instance: SharedPreferences) {

    fun contains(key: String): Boolean {
        return instance.contains(key)
    }

    fun edit(): SharedPreferences.Editor {
        return instance.edit()
    }

    fun edit(action: SharedPreferences.Editor.() -> Unit) = instance.edit(action)

    /**
     * Yields null when the key is absent or the getter throws; e.g. optInt on a key stored as a
     * String hits a ClassCastException and returns null.
     */
    fun <T> optValue(key: String, call: (prefs: SharedPreferences, key: String) -> T): T? = if (instance.contains(key)) {
        try {
            call(instance, key)
        } catch (e: Exception) {
            null
        }
    } else {
        null
    }

    fun optInt(key: String) = optValue(key, OptIntGetter)
    fun optLong(key: String) = optValue(key, OptLongGetter)
    fun optFloat(key: String) = optValue(key, OptFloatGetter)
    fun optBoolean(key: String) = optValue(key, OptBooleanGetter)

    fun optString(key: String) = optValue(key, OptStringGetter)


    /**
     * Same guard as optValue, but falls back to defValue instead of null.
     */
    fun <T> getValue(key: String, defValue: T, call: (prefs: SharedPreferences, key: String, defValue: T) -> T): T {
        var result = defValue
        if (instance.contains(key)) {
            try {
                result = call(instance, key, defValue)
            } catch (_: Exception) {}
        }
        return result
    }

    fun getInt(key: String, defValue: Int) = getValue(key, defValue, IntGetter)
    fun getLong(key: String, defValue: Long) = getValue(key, defValue, LongGetter)
    fun getFloat(key: String, defValue: Float) = getValue(key, defValue, FloatGetter)
    fun getBoolean(key: String, defValue: Boolean) = getValue(key, defValue, BooleanGetter)

    fun getString(key: String, defValue: String) = getValue(key, defValue, StringGetter)

}
