/*
 * Validates ID numbers and derives birthday, sex and age, all in GMT+8 against TimeUtil's
 * server-corrected clock. getBirthday and isGirl index fixed positions, so callers pass a number
 * that isIdCardNo has already accepted, as RealNameAuthDialog does.
 */
package com.ixtafen.policy.util

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Local checks of the 18-digit ID-card number and the age rules drawn from a birthday.
 */
object LocalAuth {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CODES = "10X98765432"

    /**
     * Players younger than this are of school age.
     */
    private const val ADULT_AGE = 18

    private fun calendar() = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)

    /**
     * 17 digits, a check digit (0-9 or X) that matches the weighted sum, and a real past birthday.
     */
    fun isIdCardNo(idCardNo: String): Boolean {
        if (!Regex("\\d{17}[\\dX]").matches(idCardNo)) {
            return false
        }
        // Weighted sum of the first 17 digits; sum % 11 indexes CHECK_CODES, so a remainder of 2
        // requires a final X and a remainder of 0 requires 1.
        val sum = (0 until 17).sumOf { (idCardNo[it] - '0') * WEIGHTS[it] }
        if (CHECK_CODES[sum % 11] != idCardNo[17]) {
            return false
        }
        val birthday = getBirthday(idCardNo) ?: return false
        return birthday <= TimeUtil.curTime()
    }

    /**
     * Midnight (GMT+8) of the yyyyMMdd at digits 7-14, or null when that is no date.
     */
    fun getBirthday(idCardNo: String): Long? {
        val cal = calendar().apply {
            // Non-lenient, an impossible date such as month 13 or February 30 throws when
            // timeInMillis is read, and that becomes null below instead of rolling into the next
            // month.
            isLenient = false
            // Clearing zeroes every field first, so the result is midnight of that day.
            clear()
            set(idCardNo.substring(6, 10).toInt(), idCardNo.substring(10, 12).toInt() - 1,
                idCardNo.substring(12, 14).toInt())
        }
        return try {
            cal.timeInMillis
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * The 17th digit is even for women.
     */
    fun isGirl(idCardNo: String): Boolean = (idCardNo[16] - '0') % 2 == 0

    fun getUserBirthday(birthday: Long): Calendar = calendar().apply { timeInMillis = birthday }

    /**
     * Whole years from the birthday to the server's today.
     */
    fun getUserAge(birthday: Long): Int {
        val birth = getUserBirthday(birthday)
        val now = calendar().apply { timeInMillis = TimeUtil.curTime() }
        var age = now[Calendar.YEAR] - birth[Calendar.YEAR]
        // One year less when this year's birthday has not come yet, e.g. born in month 5 and
        // checked in month 4.
        if (now[Calendar.MONTH] < birth[Calendar.MONTH]
            || (now[Calendar.MONTH] == birth[Calendar.MONTH] && now[Calendar.DAY_OF_MONTH] < birth[Calendar.DAY_OF_MONTH])
        ) {
            age--
        }
        return age
    }

    fun isSchoolAge(birthday: Long): Boolean = getUserAge(birthday) < ADULT_AGE
}
