/*
 * Reads a String for optString; the fallback only matters if the key vanishes after contains.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object OptStringGetter : (SharedPreferences, String) -> String? {
    override fun invoke(prefs: SharedPreferences, key: String): String? {
        return prefs.getString(key, "")
    }
}
