/*
 * Reads Android system properties through reflection to expose debug switches. These are a
 * local-time flag, an auth-skip flag and a birthday timestamp derived from a configured age. Each
 * value is read once, when the object is first accessed.
 */
package com.ixtafen.policy.util

import java.util.Calendar

object DebugSwitch {

    /**
     * 调试时使用本地时间
     */
    val UseLocalTime = getSystemProperty("debug.ewpolicy.localTime")

    /**
     * 调试app跳过Authentication玩
     */
    val SkipAuth = getSystemProperty("debug.ewpolicy.skipAuth")

    /**
     * 调试用的生日时间戳，由 debug.ewpolicy.age 指定的年龄推算
     */
    private val BirthDay = getIntSystemProperty("debug.ewpolicy.age")?.let {
        // Subtracts the age in whole years from now, e.g. age 10 gives this moment ten years
        // earlier, in epoch milliseconds.
        Calendar.getInstance().run {
            add(Calendar.YEAR, -it)
            time.time
        }
    }

    fun getBirthDay(): Long? = BirthDay

    fun getSystemProperty(key: String): Boolean {
        try {
            // Any reflection or lookup failure is printed and yields false.
            val clazz = Class.forName("android.os.SystemProperties")
            val getMethod = clazz.getMethod("get", String::class.java)
            val value = getMethod.invoke(null, key).toString()
            // Only "true" in any letter case, or "1", counts as on.
            return "true".equals(value, true) || "1" == value
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    fun getIntSystemProperty(key: String): Int? {
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val getMethod = clazz.getMethod("get", String::class.java)
            val value = getMethod.invoke(null, key).toString()
            // An empty value yields null. A non-numeric value throws inside the try, is printed,
            // and also yields null.
            if (value.isNotEmpty()) {
                return Integer.parseInt(value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
