/*
 * Gives app code one private preferences file named by spTag. Reads go through
 * AnalyticsSafeSharedPreferences, so a missing key or a value of another type returns the default.
 * Writes use the plain SharedPreferences and apply(), which updates memory at once and saves to
 * disk in the background. Writing a key with one type and reading it with another therefore yields
 * the default rather than an error.
 */
package com.ixtafen.remote_config.shared_preferences

import android.content.Context
import android.content.SharedPreferences

object AnalyticsSharedPreferencesUtil {

    private const val spTag = "ew_analytics"

    /**
     * Builds a new wrapper on each call; Android hands back the same cached SharedPreferences for
     * the same file name.
     */
    fun getSharePrefer(context: Context): AnalyticsSafeSharedPreferences {
        return AnalyticsSafeSharedPreferences(context.getSharedPreferences(spTag, Context.MODE_PRIVATE))
    }

    fun getSimpleSharePrefer(context: Context): SharedPreferences {
        return context.getSharedPreferences(spTag, Context.MODE_PRIVATE)
    }

    /**
     * Overloads are picked by the type of defaultValue; passing 0L selects the Long reader, 0 the
     * Int one.
     */
    fun getSharePreferValue(context: Context, key: String, defaultValue: Int): Int {
        val prefer = getSharePrefer(context)

        return prefer.getInt(key, defaultValue)
    }

    fun getSharePreferValue(context: Context, key: String, defaultValue: Boolean): Boolean {
        val prefer = getSharePrefer(context)
        return prefer.getBoolean(key, defaultValue)
    }

    fun getSharePreferValue(context: Context, key: String, defaultValue: String): String {
        val prefer = getSharePrefer(context)
        return prefer.getString(key, defaultValue)
    }

    fun getSharePreferValue(context: Context, key: String, defaultValue: Long): Long {
        val prefer = getSharePrefer(context)
        return prefer.getLong(key, defaultValue)
    }

    fun setSharePreferValue(context: Context, key: String, value: Boolean) {
        val sharedPreferences: SharedPreferences = getSimpleSharePrefer(context)
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun setSharePreferValue(context: Context, key: String, value: Int) {
        val sharedPreferences: SharedPreferences = getSimpleSharePrefer(context)
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun setSharePreferValue(context: Context, key: String, value: String) {
        val sharedPreferences: SharedPreferences = getSimpleSharePrefer(context)
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun setSharePreferValue(context: Context, key: String, value: Long) {
        val sharedPreferences = getSimpleSharePrefer(context)
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    /**
     * 设置分享属性
     */
    fun setSharePreferValue(
        context: Context, key: String,

        // 只写入第一个非null的值
        boolValue: Boolean? = null,
        intValue: Int? = null,
        strValue: String? = null,
        longValue: Long? = null
    ) {
        val sharedPreferences = getSimpleSharePrefer(context)
        val editor = sharedPreferences.edit()

        // Checks in order bool, int, string, long: with intValue = 3 and strValue = "a" only the
        // Int is stored.
        when {
            boolValue != null -> {
                editor.putBoolean(key, boolValue)
            }
            intValue != null -> {
                editor.putInt(key, intValue)
            }
            strValue != null -> {
                editor.putString(key, strValue)
            }
            longValue != null -> {
                editor.putLong(key, longValue)
            }
        }

        // If every value is null the editor is applied with no changes and the key keeps its old
        // value.
        editor.apply()
    }

}
