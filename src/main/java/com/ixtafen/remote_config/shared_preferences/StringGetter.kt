/*
 * Reads a String, replacing a null from getString with defValue so the wrapper's getString never
 * returns null.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object StringGetter : (SharedPreferences, String, String) -> String {
    override fun invoke(prefs: SharedPreferences, key: String, defValue: String): String {
        return prefs.getString(key, defValue) ?: defValue
    }
}
