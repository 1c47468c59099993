/*
 * Binds one SharedPreferences key to a typed value that has a default. The first read loads the
 * stored value lazily through checkInit. If the key is absent, it takes the initCallback result or
 * the default and writes that back. Writes persist with apply() and update the cached field. An
 * equal write is skipped only after initialization.
 */
package com.ixtafen.policy.state

import android.content.Context
import com.ixtafen.policy.util.SharedPreferencesUtil
import org.json.JSONArray
import org.json.JSONObject

/**
 * 对 SharePrefer 的简单封装
 * @param spName preference key
 * @param value 默认值
 * @param initCallback 初始化回调
 */
class PolicySpValue<T>(private val context: Context, private val spName: String, value: T
        , private val initCallback: (() -> T?)? = null) {

    /**
     * False until the first read or write; once true, checkInit never reads preferences again.
     */
    private var initialized = false

    var value:T = value
        get() = checkInit(field).let {
            if(it != field) {
                field = it
            }
            field
        }
        set(it) {
            // Before initialization an equal value is still written, so the first set persists
            // even when it matches the default.
            if(it == field && initialized) {
                return
            }
            initialized = true
            val edit = SharedPreferencesUtil.getSharePrefer(context).edit()
            // Types other than those listed are cached in memory but not written.
            when(it) {
                is Int -> edit.putInt(spName, it)
                is Boolean -> edit.putBoolean(spName, it)
                is Float -> edit.putFloat(spName, it)
                is Long -> edit.putLong(spName, it)
                is String -> edit.putString(spName, it)
                is JSONObject -> edit.putString(spName, it.toString())
                is JSONArray -> edit.putString(spName, it.toString())
            }
            // apply() writes asynchronously, so the field updates before the disk write finishes.
            edit.apply()
            field = it
        }

    private fun checkInit(value: T): T {
        var field = value
        if(!initialized) {
            val sharePrefer = SharedPreferencesUtil.getSharePrefer(context)
            if (sharePrefer.contains(spName)) {
                // Dispatch uses the runtime type of the default, so a null default matches no
                // branch and stays null.
                when (field) {
                    is Int -> {
                        field = sharePrefer.getInt(spName, 0) as T
                    }
                    is Boolean -> {
                        // The fallback arguments here are not reached, because contains() was
                        // checked first.
                        field = sharePrefer.getBoolean(spName, true) as T
                    }
                    is Float -> {
                        field = sharePrefer.getFloat(spName, 0.0f) as T
                    }
                    is Long -> {
                        field = sharePrefer.getLong(spName, 0) as T
                    }
                    is String -> {
                        field = sharePrefer.getString(spName, "") as T
                    }
                    is JSONObject -> {
                        // JSON values are stored as strings and reparsed on load.
                        field = JSONObject(sharePrefer.getString(spName, "")) as T
                    }
                    is JSONArray -> {
                        field = JSONArray(sharePrefer.getString(spName, "")) as T
                    }
                }
            } else {
                // A non-null callback result replaces the default, e.g. default 0 and callback 5
                // stores 5.
                initCallback?.invoke()?.apply { field = this }
                sharePrefer.edit().run {
                    // JSON types are not written in this branch, so for them the key stays absent
                    // and a new instance repeats the callback.
                    when (field) {
                        is Int -> putInt(spName, field as Int)
                        is Boolean -> putBoolean(spName, field as Boolean)
                        is Float -> putFloat(spName, field as Float)
                        is Long -> putLong(spName, field as Long)
                        is String -> putString(spName, field as String)
                    }
                    apply()
                }
            }
            initialized = true
        }
        return field
    }

}
