/*
 * Base logger whose subclasses supply the tag; each method builds one line from the message and
 * the tab-joined arguments. Logcat output is gated by logEnable, which is true when the assignable
 * flag, the protected subclass switch or the debug.ewanalytics.log system property is on. The
 * IxtafenLog availability check runs once, in the companion object, and is shared by all
 * subclasses.
 */
package com.ixtafen.remote_config.log

import android.annotation.SuppressLint
import android.util.Log
import com.ixtafen.lib.log.IxtafenLog

abstract class ILog {
    companion object {
        /**
         * Referencing the class throws if the IxtafenLog library is absent; catching Throwable
         * turns that into false, so forwarding is skipped.
         */
        private val supportIxtafenLog: Boolean = try {
            IxtafenLog::class.java
            true
        } catch (e: Throwable) {
            false
        }
    }

    abstract val tag: String
    protected var systemLogSwitch = false
    /**
     * Read once at construction; later changes to the property are not seen by this instance.
     */
    private var systemMainLogSwitch = getSystemProperty("debug.ewanalytics.log")


    var logEnable: Boolean = false
        get() = field || systemLogSwitch || systemMainLogSwitch

    /**
     * With tag "net", msg "load" and outs (1, null), this returns "net load: \t1\tnull".
     */
    private fun getMessage(msg: String, outs: Array<out Any?>, tag: String? = null): String {
        var buffer = StringBuffer("$msg: ")
        if (tag != null) {
            buffer = StringBuffer("$tag $msg: ")
        }
        outs.forEach { buffer.append("\t").append(it?.toString()) }
        return buffer.toString()
    }

    fun verbose(msg: String, vararg outs: Any?) {
        if (logEnable) {
            Log.v(tag, getMessage(msg, outs))
        }
    }

    /**
     * info, warn and error forward to IxtafenLog even when logEnable is false; verbose and debug
     * only reach logcat.
     */
    fun info(msg: String, vararg outs: Any?) {
        val message = getMessage(msg, outs)
        if (supportIxtafenLog) {
            IxtafenLog.logLibInfo(tag, message)
        }
        if (logEnable) {
            Log.i(tag, message)
        }
    }

    fun debug(msg: String, vararg outs: Any?) {
        if (logEnable) {
            Log.d(tag, getMessage(msg, outs))
        }
    }

    /**
     * The tag parameter only prefixes the message text; logcat and IxtafenLog still receive
     * this.tag.
     */
    fun warn(tag: String, msg: String, vararg outs: Any?) {
        val message = getMessage(msg, outs, tag)
        if (supportIxtafenLog) {
            IxtafenLog.logLibWarn(this.tag, message)
        }
        if (logEnable) {
            Log.w(this.tag, message)
        }
    }

    fun error(tag: String, msg: String, vararg outs: Any?) {
        val message = getMessage(msg, outs, tag)
        if (supportIxtafenLog) {
            IxtafenLog.logLibError(this.tag, message)
        }
        if (logEnable) {
            Log.e(this.tag, message)
        }
    }

    @SuppressLint("PrivateApi")
    protected fun getSystemProperty(key: String): Boolean {
        // SystemProperties is not in the public SDK, so it is reached by reflection; any failure
        // prints the stack trace and yields false.
        try {
            val classType = Class.forName("android.os.SystemProperties")
            val getMethod = classType.getMethod("get", String::class.java)
            val sys = getMethod.invoke(null, key).toString()
            // Only "true" in any letter case or "1" counts as on; an unset property reads as an
            // empty string and gives false.
            return "true".equals(sys, true) || "1" == sys
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false;
    }
}
