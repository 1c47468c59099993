/*
 * Reads preferences through two helpers: the get functions hand a typed getter to getValue, which
 * falls back to the caller's default, and the opt functions hand one to optValue, which falls back
 * to null.
 */
package com.ixtafen.policy.util

import android.content.SharedPreferences

/**
 * Wraps [SharedPreferences] so that reading a value stored with another type
 * yields the default (or null) instead of throwing.
 */
class PolicySafeSharedPreferences(private var instance: SharedPreferences) {

    fun contains(key: String) =
        instance.contains(key)
    fun edit(): SharedPreferences.Editor = instance.edit()

    /**
     * Each lambda runs as an extension on the wrapped instance, and its parameters shadow the
     * outer key and defValue.
     */
    fun getBoolean(key: String, defValue: Boolean): Boolean = getValue(key, defValue) { key, defValue -> getBoolean(key, defValue) }
    fun getFloat(key: String, defValue: Float): Float = getValue(key, defValue) { key, defValue -> getFloat(key, defValue) }
    fun getInt(key: String, defValue: Int): Int =  getValue(key, defValue) { key, defValue -> getInt(key, defValue) }

    fun getLong(key: String, defValue: Long): Long = getValue(key, defValue) { key, defValue -> getLong(key, defValue) }

    /**
     * A stored null string maps to defValue, which keeps the return type non-null.
     */
    fun getString(key: String, defValue: String): String = getValue(key, defValue) { key, defValue -> getString(key, defValue) ?: defValue }

    fun <T> getValue(key: String, defValue: T, call: SharedPreferences.(key: String, defValue: T) -> T): T =
        if (instance.contains(key)) {
            try {
                instance.call(key, defValue)
            } catch (e: Exception) {
                    defValue
            }
        } else defValue

    fun optBoolean(key: String): Boolean? = optValue(key) { key -> getBoolean(key, false) }
    fun optFloat(key: String): Float? =  optValue(key) { key -> getFloat(key, 0f) }
    fun optInt(key: String): Int? =  optValue(key) { key -> getInt(key, 0) }

    fun optLong(key: String): Long? = optValue(key) { key -> getLong(key, 0L) }

    /**
     * The empty default only satisfies the getter's signature, because optValue has already
     * checked contains.
     */
    fun optString(key: String): String? = optValue(key) { key -> getString(key, "") }

    fun <T> optValue(key: String, call: SharedPreferences.(key: String) -> T): T? = if (instance.contains(key)) {
        try {
            instance.call(key)
        } catch (e: Exception) {
            null
        }
    } else null

}
