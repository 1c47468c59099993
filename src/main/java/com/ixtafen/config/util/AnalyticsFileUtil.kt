/*
 * Whole-file text I/O that never throws: a failed read yields null and a failed write is dropped
 * silently.
 */
package com.ixtafen.config.util

import java.io.File

internal object AnalyticsFileUtil {

    /**
     * Null when the file cannot be read.
     */
    fun readText(file: File): String? {
        return try {
            file.readText()
        } catch (e: Exception) {
            null
        }
    }

    fun writeText(text: String, file: File) {
        try {
            file.writeText(text)
        } catch (_: Exception) {
        }
    }
}
