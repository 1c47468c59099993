/*
 * Reads a Long with the caller's default for getLong; exceptions are caught by getValue.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object LongGetter : (SharedPreferences, String, Long) -> Long {
    override fun invoke(prefs: SharedPreferences, key: String, defValue: Long): Long {
        return prefs.getLong(key, defValue)
    }
}
