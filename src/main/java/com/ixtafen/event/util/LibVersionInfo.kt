/*
 * Tracks which lib versions this install has used, stored in the "ew_analytics_event" preferences.
 * initializeLib sets the current version code and compares it with the stored one to pick first
 * use, upgrade or same version. It also loads a bitset of used versions and marks the current one.
 * applyLibVersionInfo later writes the first and current versions. isUsedLibVersion queries the
 * bitset. initializeLib must come first: LIB_VERSION_NAME is lateinit.
 */
package com.ixtafen.event.util

import android.content.Context
import android.content.SharedPreferences
import com.ixtafen.remote_config.shared_preferences.AnalyticsSafeSharedPreferences
import com.ixtafen.remote_config.util.AnalyticsVersionInfo

internal object LibVersionInfo {
  var LIB_VERSION_CODE = 0
  lateinit var LIB_VERSION_NAME: String

  //使用过的lib版本记录，第n个版本记录在第(n-1)位
  var libVersionCodes = longArrayOf(0L)
  var libFirstUse = false
  var libFirstVersion: Int = 0
  var libUpgradeFromVersion: Int = 0

  private fun addLibRecordCurVersion(editor: SharedPreferences.Editor) {
    // Version n sits in word n/64 at bit n%64 - 1. Example: 46 goes to word 0, mask 1L shl 45.
    val index = LIB_VERSION_CODE / 64
    val indexVersionCode = LIB_VERSION_CODE % 64
    if (index < libVersionCodes.size) {
      //记录在bit位运算中以（curVersionCode-1）来记录，如第8个版本则是0b10000000，第64个版本则是0b1000000_00000000_00000000_00000000_00000000_00000000_00000000_00000000
      libVersionCodes[index] = libVersionCodes[index] or (1L shl indexVersionCode - 1)
      editor.putLong("lib_version_codes$index", libVersionCodes[index])
    }
    // Also commits the zero words that getLibRecordVersions queued on the same editor.
    editor.apply()
  }

  private fun getLibRecordVersions(spf: AnalyticsSafeSharedPreferences, editor: SharedPreferences.Editor) {
    // Rounds up to whole 64-bit words: 46 gives (46+63)/64 = 1 word.
    val count = (LIB_VERSION_CODE + 63) / 64
    libVersionCodes = LongArray(count)
    for (index in 0 until count) {
      if (spf.contains("lib_version_codes$index")) {
        libVersionCodes[index] = spf.getLong("lib_version_codes$index", 0L)
      } else {
        editor.putLong("lib_version_codes$index", 0L)
      }
    }
  }

  fun applyLibVersionInfo(context: Context) {
    val editor = context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE).edit()
    // First use writes both versions, an unchanged version writes nothing, and an upgrade writes
    // only the current version.
    if (libFirstUse) {
      editor.putInt("libFirstVersion", libFirstVersion)
      editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
    } else if (LIB_VERSION_CODE == libUpgradeFromVersion) {
      return
    } else {
      editor.putInt("libCurrentVersion", LIB_VERSION_CODE)
    }
    editor.apply()
  }

  fun initializeLib(context: Context) {
    LIB_VERSION_CODE = /*lib.version.code*/46
    LIB_VERSION_NAME = /*lib.version.name*/"1.3.19"

    val spf = context.getSharedPreferences("ew_analytics_event", Context.MODE_PRIVATE)
    val safeSpf = AnalyticsSafeSharedPreferences(spf)
    var upGradeVC = safeSpf.getInt("libCurrentVersion", -1)
    // No stored version on a non-first open is treated as an upgrade from version 1.
    if (upGradeVC == -1 && !AnalyticsVersionInfo.firstOpen) {
      //非首次打开却没有版本记录，视为从旧版本升级
      upGradeVC = 1;
    }
    val editor = safeSpf.edit()
    getLibRecordVersions(safeSpf, editor)
    if (upGradeVC == -1) {
      libFirstUse = true
      libFirstVersion = LIB_VERSION_CODE
      libUpgradeFromVersion = LIB_VERSION_CODE
      addLibRecordCurVersion(editor)
    } else if (upGradeVC != LIB_VERSION_CODE) {
      libFirstUse = false
      libUpgradeFromVersion = upGradeVC
      // If no first version was stored, the version being upgraded from is used.
      libFirstVersion = safeSpf.getInt("libFirstVersion", upGradeVC)
      addLibRecordCurVersion(editor)
    } else {
      libFirstUse = false
      libUpgradeFromVersion = LIB_VERSION_CODE
      libFirstVersion = safeSpf.getInt("libFirstVersion", upGradeVC)
    }
  }

  /**
   * @param versionCode 需要比较的versionCode
   * @return 判断是否使用过该versionCode对应的版本
   */
  fun isUsedLibVersion(versionCode: Int): Boolean {
    val index = versionCode / 64
    val indexVersionCode = versionCode % 64
    return if (index < libVersionCodes.size) {
      // Example: 46 checks word 0 with mask 1L shl 45. Codes past the loaded words return false.
      libVersionCodes[index] and (1L shl indexVersionCode - 1) != 0L
    } else false
  }
}
