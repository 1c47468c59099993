/*
 * Records which versions of this library have run on the device, in the SharedPreferences file
 * named ew_status. initializeLib must be called first. It sets the version constants and loads the
 * bitset of seen versions. It then uses the stored current version to decide between first use, an
 * upgrade or a repeat run, and finally calls applyLibVersionInfo to write the current version
 * back. The bitset is split into 64-bit groups saved under numbered keys, and isUsedLibVersion
 * queries it.
 */
package com.ixtafen.status.util

import android.content.Context
import android.content.SharedPreferences

object LibVersionInfo {
    var LIB_VERSION_CODE : Int = 0
    lateinit var LIB_VERSION_NAME : String
    private var libFirstUse: Boolean = false
    private var libFirstVersion: Int = 0
    private var libUpgradeFromVersion: Int = 0
    /**
     * Holds one bit per version code, 64 to a Long; initializeLib replaces it with an array sized
     * for the current version.
     */
    var libVersionCodes : LongArray = longArrayOf(0)

    fun applyLibVersionInfo(context: Context) {
        val pre = context.getSharedPreferences("ew_status", Context.MODE_PRIVATE)
        val editor = pre.edit()
        // On first use, both the first version and the current version are saved; otherwise the
        // current version is rewritten only when it differs from the version upgraded from.
        if (libFirstUse) {
            editor.putInt("libFirstVersion", libFirstVersion)
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE).apply()
        } else if(LIB_VERSION_CODE != libUpgradeFromVersion) {
            editor.putInt("libCurrentVersion", LIB_VERSION_CODE).apply()
        }
    }

    fun getLibFirstUse() = libFirstUse

    fun getLibFirstVersion() = libFirstVersion

    fun getLibUpgradeFromVersion() = libUpgradeFromVersion

    fun initializeLib(context: Context) {
        LIB_VERSION_CODE = 4
        LIB_VERSION_NAME = "0.9.4"

        val pre = context.getSharedPreferences("ew_status", Context.MODE_PRIVATE)
        // A value of -1 means no version was ever stored, so this is the first run.
        val currentVersion = pre.getInt("libCurrentVersion", -1)
        val editor = pre.edit()
        getLibRecordVersions(pre, editor)
        if (currentVersion == -1) { // first use
            libFirstUse = true
            libFirstVersion = LIB_VERSION_CODE
            libUpgradeFromVersion = libFirstVersion
            addLibRecordCurVersion(editor)
        } else if (LIB_VERSION_CODE != currentVersion) { // first upgrade
            libFirstUse = false
            libUpgradeFromVersion = currentVersion
            // Falls back to the previous version when no first version was ever saved.
            libFirstVersion = pre.getInt("libFirstVersion", currentVersion)
            addLibRecordCurVersion(editor)
        } else { // already used and upgraded
            libFirstUse = false
            libUpgradeFromVersion = currentVersion
            libFirstVersion = pre.getInt("libFirstVersion", currentVersion)
        }


        applyLibVersionInfo(context)
    }

    /**
     * Version v lives in group v/64 at bit (v%64)-1, so version 4 is bit 3 of group 0; a group
     * beyond the array reads as unused.
     */
    fun isUsedLibVersion(versionCode: Int): Boolean {
        val group = versionCode / 64
        val index = versionCode % 64
        if (group < libVersionCodes.size) {
            val code = libVersionCodes[group]
            return (code and (1L shl (index-1))) != 0L
        }
        return false
    }

    private fun addLibRecordCurVersion(editor: SharedPreferences.Editor) {
        val group = LIB_VERSION_CODE / 64
        val index = LIB_VERSION_CODE % 64
        // Setting the bit and saving its group happen together, and apply also commits any group
        // keys staged by getLibRecordVersions on the same editor.
        if (group < libVersionCodes.size) {
            libVersionCodes[group] = libVersionCodes[group] or (1L shl (index-1))
            editor.putLong("lib_version_codes$group", libVersionCodes[group])
        }
        editor.apply()
    }

    private fun getLibRecordVersions(spf: SharedPreferences, editor: SharedPreferences.Editor) {
        // Rounds up to enough groups for the current version, so version 4 gives (4+63)/64 = 1
        // group; missing group keys are staged as 0 on the editor.
        val allGroup = (LIB_VERSION_CODE + 63)/64
        libVersionCodes = LongArray(allGroup)
        for(group in 0 until allGroup) {
            if (spf.contains("lib_version_codes$group")) {
                libVersionCodes[group] = spf.getLong("lib_version_codes$group", 0)
            } else {
                editor.putLong("lib_version_codes$group", 0)
            }
        }
    }

    /**
     * These setters override values computed by initializeLib, and applyLibVersionInfo then
     * persists whatever they hold.
     */
    fun setLibFirstUse(libFirstUse: Boolean) {
        this.libFirstUse = libFirstUse
    }

    fun setLibFirstVersion(libFirstVersion: Int) {
        this.libFirstVersion = libFirstVersion
    }

    fun setLibUpgradeFromVersion(libUpgradeFromVersion: Int) {
        this.libUpgradeFromVersion = libUpgradeFromVersion
    }

}
