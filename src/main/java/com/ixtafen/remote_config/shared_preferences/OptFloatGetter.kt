/*
 * Reads a Float for optFloat; the 0.0f fallback only matters if the key vanishes after contains.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object OptFloatGetter : (SharedPreferences, String) -> Float {
    override fun invoke(prefs: SharedPreferences, key: String): Float {
        return prefs.getFloat(key, 0.0f)
    }
}
