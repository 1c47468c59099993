/*
 * Keeps status values in a HashMap only; they are lost when the process ends, and null is stored
 * like any other value.
 */
package com.ixtafen.status.imp

/**
 * Status pool kept in memory only, for the life of the process.
 */
class SessionPool : StatusPool() {
    private val values = HashMap<String, Any?>()

    override fun <T> setValue(key: String, value: T) {
        values[key] = value
    }

    override fun getValue(key: String): Any? = values[key]

    override fun remove(key: String) {
        values.remove(key)
    }

    override fun clear() {
        values.clear()
    }
}
