/*
 * Buffers writes in a HashMap until initialize supplies a Context, then merges: stored entries are
 * loaded first and the early writes replayed on top through setValue. After that every change goes
 * to both the map and the preferences file, while reads always come from memory.
 */
package com.ixtafen.status.imp

import android.content.Context
import android.content.SharedPreferences

/**
 * Status pool kept in the SharedPreferences file [name]. Before [initialize] it works in memory;
 * values set then are written to the file at initialize, over the stored ones.
 */
class LateInitPersistPool(private val name: String) : StatusPool() {
    private val values = HashMap<String, Any?>()
    private var preferences: SharedPreferences? = null

    fun initialize(context: Context) {
        val early = HashMap(values)
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE).also { values.putAll(it.all) }
        early.forEach { (key, value) -> setValue(key, value) }
    }

    /**
     * Stored with its own type, so the typed getters read it back as written.
     */
    override fun <T> setValue(key: String, value: T) {
        values[key] = value
        val editor = preferences?.edit() ?: return
        // Other types, including Double, are written with toString, e.g. 2.5 as "2.5", so they
        // read back as strings.
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }

    override fun getValue(key: String): Any? = values[key]

    override fun remove(key: String) {
        values.remove(key)
        // Before initialize only the map changes, so a removed key that was stored reappears once
        // initialize loads the file.
        preferences?.edit()?.remove(key)?.apply()
    }

    override fun clear() {
        values.clear()
        preferences?.edit()?.clear()?.apply()
    }
}
