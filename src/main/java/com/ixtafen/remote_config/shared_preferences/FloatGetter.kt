/*
 * Reads a Float with the caller's default for getFloat; exceptions are caught by getValue.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.SharedPreferences

internal object FloatGetter : (SharedPreferences, String, Float) -> Float {
    override fun invoke(prefs: SharedPreferences, key: String, defValue: Float): Float {
        return prefs.getFloat(key, defValue)
    }
}
