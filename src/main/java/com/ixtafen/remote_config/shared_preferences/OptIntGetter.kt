/*
 * Reads an Int for optInt; the 0 fallback only matters if the key vanishes after contains.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object OptIntGetter : (SharedPreferences, String) -> Int {
    override fun invoke(prefs: SharedPreferences, key: String): Int {
        return prefs.getInt(key, 0)
    }
}
