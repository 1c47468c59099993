/*
 * initializeLib must run before applyLibVersionInfo: it reads the stored version into memory, and
 * applyLibVersionInfo then records LIB_VERSION_CODE as current. libFirstVersion and
 * libUpgradeFromVersion keep the values from before that write for the rest of the process.
 */
package com.ixtafen.config.util

import android.content.Context
import com.ixtafen.remote_config.shared_preferences.AnalyticsSafeSharedPreferences
import com.ixtafen.remote_config.util.AnalyticsVersionInfo

/**
 * Tracks this lib's version in the "ew_analytics_config" preferences: the first version used and
 * the version upgraded from.
 */
internal object LibVersionInfo {
    private const val LIB_VERSION_CODE = 46
    private var libFirstUse = false
    private var libFirstVersion = 0
    var libUpgradeFromVersion = 0
        private set

    fun getLibFirstVersion() = libFirstVersion

    fun initializeLib(context: Context) {
        val spf = AnalyticsSafeSharedPreferences(context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE))
        // -1 means no version has been stored yet.
        var current = spf.getInt("libCurrentVersion", -1)
        // An app opened before without a record is treated as upgrading from lib version 1.
        if (current == -1 && !AnalyticsVersionInfo.firstOpen) {
            current = 1
        }
        libFirstUse = current == -1
        // Example: a stored 40 gives libUpgradeFromVersion 40; a fresh install gives 46, the
        // running version itself.
        libUpgradeFromVersion = if (libFirstUse) LIB_VERSION_CODE else current
        // An older install with no libFirstVersion entry falls back to its current version.
        libFirstVersion = if (libFirstUse) LIB_VERSION_CODE else spf.getInt("libFirstVersion", current)
    }

    fun applyLibVersionInfo(context: Context) {
        val editor = context.getSharedPreferences("ew_analytics_config", Context.MODE_PRIVATE).edit()
        if (libFirstUse) {
            editor.putInt("libFirstVersion", libFirstVersion)
        } else if (libUpgradeFromVersion == LIB_VERSION_CODE) {
            // Already on this version: nothing to write.
            return
        }
        editor.putInt("libCurrentVersion", LIB_VERSION_CODE).apply()
    }
}
