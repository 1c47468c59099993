/*
 * Gives access to the "ew_policy" preferences file wrapped in PolicySafeSharedPreferences, plus
 * typed one-shot reads; each call builds a new wrapper, so nothing is cached here.
 */
package com.ixtafen.policy.util

import android.content.Context

object SharedPreferencesUtil {

    private const val spTag = "ew_policy"

    fun getSharePrefer(context: Context): PolicySafeSharedPreferences {
        return PolicySafeSharedPreferences(context.getSharedPreferences(spTag, Context.MODE_PRIVATE))
    }

    /**
     * The overload is chosen by the default's type, so 0 reads an Int and 0L a Long.
     */
    fun getSharePreferValue(context: Context, key: String, defaultValue: Int): Int =
        getSharePrefer(context).getInt(key, defaultValue)

    fun getSharePreferValue(context: Context, key: String, defaultValue: Boolean): Boolean =
        getSharePrefer(context).getBoolean(key, defaultValue)

    fun getSharePreferValue(context: Context, key: String, defaultValue: Long): Long =
        getSharePrefer(context).getLong(key, defaultValue)
}
