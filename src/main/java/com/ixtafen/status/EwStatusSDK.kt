/*
 * Stores app status values in three layered pools: a session pool, a persisted pool, and a
 * persisted daily pool that is emptied when the day code changes. Reads check the session pool,
 * then the daily pool, then the persisted pool. Writes through setValue and remove go only to the
 * persisted pool. initialize sets up the two persisted pools, so reads from them belong after that
 * call. The object also listens for status changes so that a new install date recomputes Days.
 */
package com.ixtafen.status

import android.app.Application
import android.content.pm.PackageInfo
import com.ixtafen.status.imp.LateInitPersistPool
import com.ixtafen.status.imp.SessionPool
import com.ixtafen.status.imp.StatusPool
import com.ixtafen.status.interf.OnStatusChangeListener
import com.ixtafen.status.util.DateUtil
import com.ixtafen.status.util.LibVersionInfo
import java.util.Date
import java.util.Locale

object EwStatusSDK : StatusPool(), OnStatusChangeListener {
    /**
     * Allowed strings for AgeStage and Gender, matching the values arrays of their StringValue
     * markers.
     */
    object ParamStringValue {
        const val majority = "majority"
        const val underage = "underage"
        const val skip = "skip"
        const val Boy = "boy"
        const val Girl = "girl"
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class StringValue(val values: Array<String>)

    @Retention(AnnotationRetention.RUNTIME)
    annotation class IntValue

    @Retention(AnnotationRetention.RUNTIME)
    annotation class LongValue

    @Retention(AnnotationRetention.RUNTIME)
    annotation class FloatValue

    @Retention(AnnotationRetention.RUNTIME)
    annotation class DoubleValue

    @Retention(AnnotationRetention.RUNTIME)
    annotation class BooleanValue

    val SESSION = SessionPool()
    val PERSIST = LateInitPersistPool("ew_status_pool")
    val DAILY = LateInitPersistPool("ew_daily_status_pool")

    /**
     * Runs when the object is first accessed and also registers it with the trigger SDK, so
     * onStatusChange below receives status changes.
     */
    init {
        SESSION.set(Params.Language, Locale.getDefault().language)
        SESSION.set(Params.Country, Locale.getDefault().country)
        SESSION.set(Params.Platform, "android")
        SESSION.set(Params.Date, DateUtil.getDateString(Date()))

        EwTriggerSDK.statusListeners.addListener(this)
    }

    /**
     * Each key carries a runtime marker for its value type, except Platform, which has none.
     */
    object Params {
        @StringValue(values = [])
        const val VersionName = "version"
        @IntValue
        const val VersionCode = "versionCode"
        @IntValue
        const val FirstVersionCode = "firstVersionCode"
        @StringValue(values = [])
        const val FirstVersionName = "first_version"
        @StringValue(values = [])
        const val Date = "date"

        @IntValue
        const val Days = "days"
        @StringValue(values = [])
        const val InstallDate = "InstallDate"
        @StringValue(values = [])
        const val Position = "pos"
        @StringValue(values = ["majority", "underage", "skip"])
        const val AgeStage = "age"
        @IntValue
        const val AgeValue = "ageValue"
        @StringValue(values = ["boy", "girl"])
        const val Gender = "gender"
        @IntValue
        const val Level = "level"
        @StringValue(values = [])
        const val LevelName = "levelName"
        @IntValue
        const val TotalScore = "totalScore"
        @StringValue(values = [])
        const val Scene = "scene_id"
        @StringValue(values = [])
        const val AbTest = "abtest"

        @StringValue(values = [])
        const val Country = "region"
        @StringValue(values = [])
        const val Language = "language"
        @StringValue(values = [])
        const val Area = "area_id"
        @StringValue(values = [])
        const val Flavor = "channel"
        const val Platform = "platform"
        @StringValue(values = [])
        const val Location = "location"

        @BooleanValue
        const val Subscribing = "subscribing"
        @BooleanValue
        const val NoAd = "noAd"
        @BooleanValue
        const val Purchased = "purchased"
        @BooleanValue
        const val RewardVideo = "videoCount"
        @BooleanValue
        const val Rated = "rated"
        @BooleanValue
        const val Feedback = "feedback"
        @BooleanValue
        const val Interstitial = "interstitialCount"
    }

    /**
     * Writes skip SESSION, so a key that is also set there keeps returning the session value from
     * getValue.
     */
    override fun <T> setValue(key: String, value: T) {
        PERSIST.setValue(key, value)
    }

    override fun remove(key: String) {
        PERSIST.remove(key)
    }

    /**
     * The first non-null value wins, e.g. a Days value in SESSION hides any Days entry in DAILY or
     * PERSIST.
     */
    override fun getValue(key: String): Any? {
        return SESSION.getValue(key) ?:
                DAILY.getValue(key) ?:
                PERSIST.getValue(key)
    }

    override fun clear() {
    }

    fun initialize(application: Application) {
        LibVersionInfo.initializeLib(application)
        // Both persisted pools are initialized before any read or write of them below.
        PERSIST.initialize(application)
        DAILY.initialize(application)

        application.packageManager.getPackageInfo(application.packageName, 0).let { info ->
            SESSION.set(Params.VersionName, info.versionName)
            // The version code is stored as an Int, as its @IntValue key declares.
            SESSION.set(Params.VersionCode, info.versionCode)
        }

        // An unparsable stored install date falls back to now without being overwritten
        val today = PERSIST.getString(Params.InstallDate)?.let {
            DateUtil.parseDate(it) ?: Date()
        } ?: Date().also {
            // With no stored install date, now becomes the install date and is persisted as a
            // string.
            PERSIST[Params.InstallDate] = DateUtil.getDateString(it)
        }
        // The variable holds the install date, so Days is computed by DateUtil.days from the
        // install date and now.
        SESSION.set(Params.Days, DateUtil.days(today, Date()))

        // A missing or different saved day code saves the new one and empties DAILY, e.g. saved 5
        // and current 6 clears it, while 6 and 6 keeps it.
        val code = DateUtil.getToday(application, PERSIST)
        val pCode = PERSIST.getInt("open_day_number")
        if (pCode == null || code != pCode) {
            PERSIST["open_day_number"] = code
            DAILY.clear()
        }
    }


    /**
     * Only InstallDate is handled. Parsing newValue's string form covers the string values sent by
     * EwTriggerSDK.trigger, and an unparsable date leaves Days as it was.
     */
    override fun onStatusChange(key: String, newValue: Any, oldValue: Any?, statusPool: StatusPool?) {
        when(key) {
            Params.InstallDate -> {
                DateUtil.parseDate(newValue.toString())?.let  { SESSION.set(Params.Days, DateUtil.days(it, Date())) }
            }
        }
    }
}
