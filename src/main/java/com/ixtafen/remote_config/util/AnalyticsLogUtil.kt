/*
 * Logs debug, info, verbose, warning and error messages through Android's Log under one fixed tag.
 * Each message is first built by getMessage from a text plus tab-separated extra values, and
 * nothing is logged unless logEnable is set.
 */
package com.ixtafen.remote_config.util

import android.util.Log

@Deprecated("已过时，请继承ILog", ReplaceWith("ILog", "com.ixtafen.remote_config.log.ILog"))
object AnalyticsLogUtil {

    private const val TAG = "EwAnalyticsSDKLog"

    var logEnable = false

    /**
     * get message
     */
    private fun getMessage(msg: String, outs: Array<out Any?>, tag: String? = null): String {
        val tagStr = if (tag != null) {
            StringBuffer("$tag $msg: ")
        } else {
            StringBuffer("$msg: ")
        }
        for (obj in outs) {
            tagStr.append("\t").append(obj?.toString())
        }

        return tagStr.toString()
    }

    fun debug(msg: String, vararg outs: Any?) {
        if (logEnable) Log.d(TAG, getMessage(msg, outs))
    }

    /**
     * The tag argument only prefixes the message text; the Android log tag stays TAG.
     */
    fun error(tag: String, msg: String, vararg outs: Any?) {
        if (logEnable) Log.e(TAG, getMessage(msg, outs, tag))
    }

    fun info(msg: String, vararg outs: Any?) {
        if (logEnable) Log.i(TAG, getMessage(msg, outs))
    }

    fun verbose(msg: String, vararg outs: Any?) {
        if (logEnable) Log.v(TAG, getMessage(msg, outs))
    }

    fun warn(tag: String, msg: String, vararg outs: Any?) {
        if (logEnable) Log.w(TAG, getMessage(msg, outs, tag))
    }
}
