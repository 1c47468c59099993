/*
 * Reads a Boolean for optBoolean; the false fallback only matters if the key vanishes after
 * contains.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object OptBooleanGetter : (SharedPreferences, String) -> Boolean {
    override fun invoke(prefs: SharedPreferences, key: String): Boolean {
        return prefs.getBoolean(key, false)
    }
}
