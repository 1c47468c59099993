/*
 * Exercises EwStatusSDK's SESSION, DAILY and PERSIST pools and the persistent LateInitPersistPool
 * under Robolectric. Plain writes through EwStatusSDK land in PERSIST, while reads look in
 * SESSION, then DAILY, then PERSIST and return the first hit. Status listeners on EwTriggerSDK
 * hear of a change before it is stored and only when the value differs. initialize records install
 * data and the day code in open_day_number, and clears DAILY when that code no longer matches
 * today.
 */
package com.ixtafen.status

import com.ixtafen.status.EwStatusSDK.Params
import com.ixtafen.status.imp.LateInitPersistPool
import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.util.DateUtil
import com.ixtafen.status.util.LibVersionInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StatusSdkTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun initializeFillsSessionAndPersist() {
        EwStatusSDK.initialize(app)
        val today = DateUtil.getDateString(Date())
        assertEquals("1.0.0", EwStatusSDK.getString(Params.VersionName))
        assertEquals(1, EwStatusSDK.getInt(Params.VersionCode))
        assertEquals(today, EwStatusSDK.getString(Params.InstallDate))
        // Days counts the install day itself as day 1.
        assertEquals(1, EwStatusSDK.getInt(Params.Days))
        assertEquals(DateUtil.getToday(app, EwStatusSDK.PERSIST), EwStatusSDK.getInt("open_day_number"))
        assertEquals(Locale.getDefault().language, EwStatusSDK.getString(Params.Language))
        assertEquals("android", EwStatusSDK.getString(Params.Platform))
        assertEquals(today, EwStatusSDK.getString(Params.Date))
        // a second start keeps the library's record
        EwStatusSDK.initialize(app)
        // Once the first initialize has recorded the library version, a second start no longer
        // counts as first use.
        assertFalse(LibVersionInfo.getLibFirstUse())
        assertTrue(LibVersionInfo.isUsedLibVersion(LibVersionInfo.LIB_VERSION_CODE))
    }

    @Test
    fun writesGoToPersistAndReadsFollowPoolPrecedence() {
        EwStatusSDK["p_bool"] = true
        EwStatusSDK["p_int"] = 3
        EwStatusSDK["p_float"] = 1.5f
        EwStatusSDK["p_long"] = 7L
        EwStatusSDK.set("p_str", "persist")
        assertEquals(true, EwStatusSDK.getBoolean("p_bool"))
        assertEquals(3, EwStatusSDK.PERSIST.getInt("p_int"))
        assertEquals(1.5f, EwStatusSDK.getFloat("p_float"))
        assertEquals(7L, EwStatusSDK.getLong("p_long"))
        // another type reads as null
        assertNull(EwStatusSDK.getString("p_int"))
        assertNull(EwStatusSDK.getLong("p_int"))

        EwStatusSDK.DAILY["p_str"] = "daily"
        // A DAILY value hides the PERSIST one, a SESSION value hides both, and removing them
        // uncovers "persist" again.
        assertEquals("daily", EwStatusSDK.getString("p_str"))
        EwStatusSDK.SESSION["p_str"] = "session"
        assertEquals("session", EwStatusSDK.getValue("p_str"))
        EwStatusSDK.SESSION.remove("p_str")
        EwStatusSDK.DAILY.remove("p_str")
        assertEquals("persist", EwStatusSDK.getString("p_str"))
    }

    @Test
    fun changeIsReportedBeforeStoringAndOnlyWhenChanged() {
        val seen = mutableListOf<String>()
        val listener = object : OnStatusChangeListener {
            override fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?) {
                if (key == "c_level") seen += "$oldValue->$newValue stored=${EwStatusSDK.getInt(key)}"
            }
        }
        EwTriggerSDK.statusListeners.addListener(listener)
        EwStatusSDK["c_level"] = 1
        EwStatusSDK["c_level"] = 1
        EwStatusSDK["c_level"] = 2
        EwTriggerSDK.statusListeners.removeListener(listener)
        // Trace: the first write reports null->1 while nothing is stored yet, the repeated 1 is
        // silent, and 1->2 runs while 1 is still stored.
        assertEquals(listOf("null->1 stored=null", "1->2 stored=1"), seen)
    }

    @Test
    fun newDayCodeWipesDaily() {
        EwStatusSDK.initialize(app)
        val code = EwStatusSDK.PERSIST.getInt("open_day_number")!!
        EwStatusSDK.DAILY["d_flag"] = true
        EwStatusSDK.initialize(app)
        assertEquals(true, EwStatusSDK.DAILY.getBoolean("d_flag"))

        // A code one below today's makes the next initialize see a new day, so DAILY is wiped and
        // today's code written back.
        EwStatusSDK.PERSIST["open_day_number"] = code - 1
        EwStatusSDK.initialize(app)
        assertNull(EwStatusSDK.DAILY.getBoolean("d_flag"))
        assertEquals(code, EwStatusSDK.PERSIST.getInt("open_day_number"))
    }

    @Test
    fun persistedValuesSurviveANewPoolInstance() {
        val pool = LateInitPersistPool("test_status_pool")
        pool["early"] = true // held until initialize, then kept
        pool.initialize(app)
        pool["i"] = 4
        pool["f"] = 2.5f
        pool["l"] = 9L
        pool["s"] = "text"

        // A second pool with the same name reads the same backing store, so values from the first
        // instance appear after initialize.
        val again = LateInitPersistPool("test_status_pool").apply { initialize(app) }
        assertEquals(true, again.getBoolean("early"))
        assertEquals(4, again.getInt("i"))
        assertEquals(2.5f, again.getFloat("f"))
        assertEquals(9L, again.getLong("l"))
        assertEquals("text", again.getString("s"))
        assertNull(again.getLong("i"))

        again.remove("s")
        // Each check opens a fresh instance, showing that remove and clear reach the stored data
        // and not just one object.
        assertNull(LateInitPersistPool("test_status_pool").apply { initialize(app) }.getString("s"))
        again.clear()
        assertNull(LateInitPersistPool("test_status_pool").apply { initialize(app) }.getInt("i"))
    }

    @Test
    fun installDateChangeRecomputesDays() {
        EwStatusSDK.initialize(app)
        // Nine days back in milliseconds; writing InstallDate makes the SDK recompute Days with
        // DateUtil.days, and only a lower bound of 9 is checked beside that exact figure.
        val earlier = DateUtil.getDateString(Date(System.currentTimeMillis() - 9 * 86_400_000L))
        EwStatusSDK[Params.InstallDate] = earlier
        assertEquals(DateUtil.days(DateUtil.parseDate(earlier)!!, Date()), EwStatusSDK.getInt(Params.Days))
        assertTrue(EwStatusSDK.getInt(Params.Days)!! >= 9)
        EwStatusSDK[Params.InstallDate] = DateUtil.getDateString(Date())
        assertEquals(1, EwStatusSDK.getInt(Params.Days))
    }
}
