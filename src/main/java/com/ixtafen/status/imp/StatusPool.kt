/*
 * A key-value status store whose typed setters read the current value and, only when the new one
 * differs, report the change through EwTriggerSDK.triggerStatusChange and then store it with
 * setValue. The typed getters register the key with StatusFlag and return the stored value only if
 * it has the requested type, otherwise null. Subclasses supply the storage itself.
 */
package com.ixtafen.status.imp

import com.ixtafen.status.EwTriggerSDK
import com.ixtafen.status.util.StatusFlag

abstract class StatusPool {

    operator fun set(key: String, value: Boolean) {
        set(key, value) { k -> getBoolean(k) }
    }
    operator fun set(key: String, value: Int) {
        set(key, value) { k -> getInt(k) }
    }
    operator fun set(key: String, value: Float) {
        set(key, value) { k -> getFloat(k) }
    }
    operator fun set(key: String, value: Long) {
        set(key, value) { k -> getLong(k) }
    }
    operator fun set(key: String, value: String) {
        set(key, value) { k -> getString(k) }
    }

    /**
     * The old value is read through the typed getter, so a value of another type reads as null;
     * writing an equal value does nothing, while writing over a mismatched type always counts as a
     * change.
     */
    private fun <T> set(key: String, value: T, get: (key: String) -> T?) {
        val old = get(key)
        if(value != old) {
            // triggerStatusChange is called before setValue, so the store still holds the old
            // value while it runs.
            EwTriggerSDK.triggerStatusChange(key, value as Any, old, this)
            setValue(key, value)
        }
    }

    private inline fun <reified T> get(key: String) : T? {
        StatusFlag.create(key)
        val value = getValue(key)
        return if(value is T) value else null
    }
    /**
     * Each getter registers the key with StatusFlag even when nothing is stored under it; for
     * example, an Int stored under the key makes getBoolean return null.
     */
    fun getBoolean(key: String) : Boolean? {
        StatusFlag.create(key)
        val value = getValue(key)
        return if(value is Boolean) value else null
    }
    fun getInt(key: String) : Int? {
        StatusFlag.create(key)
        val value = getValue(key)
        return if(value is Int) value else null
    }
    fun getString(key: String) : String? {
        StatusFlag.create(key)
        val value = getValue(key)
        return if(value is String) value else null
    }
    fun getFloat(key: String) : Float? {
        StatusFlag.create(key)
        val value = getValue(key)
        return if(value is Float) value else null
    }
    fun getLong(key: String) : Long? {
        StatusFlag.create(key)
        val value = getValue(key)
        return if(value is Long) value else null
    }

    internal abstract fun <T>setValue(key: String, value: T)
    abstract fun getValue(key: String) : Any?
    abstract fun remove(key: String)
    abstract fun clear()


}
