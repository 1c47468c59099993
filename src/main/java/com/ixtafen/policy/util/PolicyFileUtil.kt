/*
 * Loads raw resources as UTF-8 strings, closing the stream on every path; a missing id or read
 * error yields null.
 */
package com.ixtafen.policy.util

import android.content.Context
import androidx.annotation.RawRes

object PolicyFileUtil {

    /**
     * Reads a raw resource as UTF-8 text; null when it cannot be read.
     */
    fun readRawFile(context: Context, @RawRes id: Int): String? = try {
        context.resources.openRawResource(id).use { it.readBytes().toString(Charsets.UTF_8) }
    } catch (e: Exception) {
        null
    }
}
