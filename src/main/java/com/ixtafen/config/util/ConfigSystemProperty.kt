/*
 * Reads Android system properties by reflection, as SystemProperties is a hidden class, and prints
 * the stack trace of any failure before returning null.
 */
package com.ixtafen.config.util

import android.annotation.SuppressLint

internal object ConfigSystemProperty {

    /**
     * Null when the property cannot be read; an unset property reads as "".
     */
    @SuppressLint("PrivateApi")
    fun getProperty(key: String): String? {
        try {
            val classType = Class.forName("android.os.SystemProperties")
            val getMethod = classType.getMethod("get", String::class.java)
            return getMethod.invoke(null, key)?.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * "true" (any case) or "1" counts as true.
     */
    fun getBoolProperty(key: String): Boolean {
        val value = getProperty(key)
        // A failed read (null) gives false; "TRUE" and "1" give true, "yes" gives false.
        return "true".equals(value, true) || "1" == value
    }
}
