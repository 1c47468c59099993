/*
 * Works out, once per process, the app's id, version and channel, and whether this launch is a
 * first open, a reopen of the same version or an upgrade, by comparing the installed version code
 * with the one stored in shared preferences. Every version code ever recorded is kept as a bitmap
 * of longs, 64 codes per word, stored under the keys version_codes0, version_codes1 and so on,
 * which isUsedVersion queries. initialize must run before the lateinit fields or getUUID are read;
 * it ends by calling applyVersionInfo, which writes the new state back.
 */
package com.ixtafen.remote_config.util

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.remote_config.shared_preferences.AnalyticsSafeSharedPreferences
import com.ixtafen.remote_config.shared_preferences.AnalyticsSharedPreferencesUtil
import java.io.InputStream
import java.util.Properties

object AnalyticsVersionInfo {

    private var initialized = false
    lateinit var APPLICATION_ID: String
    var VERSION_CODE = 0
    lateinit var VERSION_NAME: String
    var FLAVOR: String? = null
    var upgradeFromVersion = 0
    var firstVersion = 0
    private lateinit var UUID: String
    fun getUUID(): String = UUID
    lateinit var firstVersionName: String

    var firstOpen = false

    /**
     * Bitmap of recorded version codes; getRecordVersions replaces it with enough words to hold
     * the current code.
     */
    var versionCodes = longArrayOf(0L)

    /**
     * Sets the bit for VERSION_CODE: 130 is word 2 with low 2, so bit 1 of word 2 is set. It then
     * applies the editor, which also flushes the zeros staged by getRecordVersions.
     */
    private fun addRecordCurVersion(editor: SharedPreferences.Editor) {
        val high = VERSION_CODE / 64
        val low = VERSION_CODE % 64
        if (high < versionCodes.size) {
            versionCodes[high] = versionCodes[high] or (1L shl (low-1))
            editor.putLong("version_codes$high", versionCodes[high])
        }
        editor.apply()
    }

    private fun getRecordVersions(spf: AnalyticsSafeSharedPreferences, editor: SharedPreferences.Editor) {
        // Words up to the one holding VERSION_CODE: 130 gives 130 / 64 + 1 = 3 words.
        val maxSize = VERSION_CODE / 64 + 1
        versionCodes = LongArray(maxSize)
        for (i in 0..<maxSize) {
            // An absent word is staged as 0 in the editor and stays 0 in memory.
            if (spf.contains("version_codes$i")) {
                versionCodes[i] = spf.getLong("version_codes$i", 0L)
            } else {
                editor.putLong("version_codes$i", 0L)
            }
        }
    }

    fun isUsedVersion(versionCode: Int): Boolean {
        val high = versionCode / 64
        val low = versionCode % 64
        // Codes in words beyond those loaded report false instead of indexing past the array.
        return high < versionCodes.size && versionCodes[high] and (1L shl (low-1)) != 0L
    }

    private fun initializeProperties(): Properties {
        val properties = Properties()
        var fis: InputStream? = null
        try {
            fis = AnalyticsVersionInfo::class.java.classLoader?.getResourceAsStream("ewconfig.properties")
            if (fis != null) properties.load(fis)
        } catch (e: Exception) {
            // a missing or unreadable properties file leaves the properties empty
        } finally {
            fis?.close()
        }
        return properties
    }

    fun initialize(context: Context) {
        // Later calls are ignored, so the values set from the first context stay.
        if (initialized) return
        initialized = true

        val packageName = context.packageName
        val packageInfo = context.packageManager.getPackageInfo(packageName, 0)
        APPLICATION_ID = packageName
        VERSION_CODE = packageInfo.versionCode
        VERSION_NAME = packageInfo.versionName
        val properties = initializeProperties()
        FLAVOR = properties.getProperty("channel")

        val spf = AnalyticsSharedPreferencesUtil.getSharePrefer(context)
        // -1 means no version was ever stored, which is taken as the first open.
        val version = spf.getInt("currentVersion", -1)
        val editor = spf.edit()
        getRecordVersions(spf, editor)
        when (version) {
            -1 -> {
                //is first open
                firstOpen = true
                firstVersion = VERSION_CODE
                firstVersionName = VERSION_NAME
                upgradeFromVersion = firstVersion
                addRecordCurVersion(editor)
                UUID = java.util.UUID.randomUUID().toString()
            }
            VERSION_CODE -> {
                //is open again
                firstOpen = false
                // Setting upgradeFromVersion to the current code makes applyVersionInfo skip
                // writing.
                upgradeFromVersion = VERSION_CODE
                firstVersion = spf.getInt("firstVersion", version)
                firstVersionName = spf.getString("firstVersionName", VERSION_NAME)
                UUID = spf.getString("uuid", java.util.UUID.randomUUID().toString())
            }
            else -> {
                //upgrade App
                firstOpen = false
                upgradeFromVersion = version
                firstVersion = spf.getInt("firstVersion", version)
                firstVersionName = spf.getString("firstVersionName", VERSION_NAME)
                UUID = spf.getString("uuid", java.util.UUID.randomUUID().toString())
                addRecordCurVersion(editor)
            }
        }
        applyVersionInfo(context)
    }

    fun applyVersionInfo(context: Context) {
        val spf = AnalyticsSharedPreferencesUtil.getSharePrefer(context)
        val editor = spf.edit()
        if (firstOpen) {
            editor.putString("firstVersionName", firstVersionName)
            editor.putInt("firstVersion", firstVersion)
            editor.putInt("currentVersion", VERSION_CODE)
            editor.putString("uuid", UUID)
        } else {
            // A reopen of the same version leaves the stored values untouched; an upgrade only
            // updates currentVersion and keeps the stored first version and uuid.
            if (VERSION_CODE == upgradeFromVersion) return
            editor.putInt("currentVersion", VERSION_CODE)
        }
        editor.apply()
    }
}
