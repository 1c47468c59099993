/*
 * Reads a Long for optLong; the 0L fallback only matters if the key vanishes after contains.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object OptLongGetter : (SharedPreferences, String) -> Long {
    override fun invoke(prefs: SharedPreferences, key: String): Long {
        return prefs.getLong(key, 0L)
    }
}
