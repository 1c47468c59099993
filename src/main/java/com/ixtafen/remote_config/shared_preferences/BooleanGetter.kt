/*
 * Reads a Boolean with the caller's default; getValue passes it in and catches any type mismatch.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object BooleanGetter : (SharedPreferences, String, Boolean) -> Boolean {
    override fun invoke(prefs: SharedPreferences, key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }
}
