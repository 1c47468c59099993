/*
 * Reads an Int with the caller's default for getInt; exceptions are caught by getValue.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object IntGetter : (SharedPreferences, String, Int) -> Int {
    override fun invoke(prefs: SharedPreferences, key: String, defValue: Int): Int {
        return prefs.getInt(key, defValue)
    }
}
