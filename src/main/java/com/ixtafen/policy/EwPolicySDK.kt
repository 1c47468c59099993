/*
 * Central entry point of a game-policy SDK: it hands out builders for the privacy, real-name,
 * school-age, health-tip and network dialogs, and answers age, play-time and server-time questions
 * from stored data. Setup goes through Builder.initialize, which loads persisted policy state into
 * PolicyStateObj, restores the real-name auth mode, starts time inspection and a background
 * reachability check, and optionally starts the play-time timer. isGameTime and
 * createHealthTipTimer apply the same GMT+8 rule: school-age users may play only on Friday to
 * Sunday or holidays, and only during the 20:00 hour. Timer events pass through gameTimeNotifier
 * to a listener registered by Builder. That listener shows the health dialog on the currently
 * resumed Activity, or defers it until one resumes.
 */
package com.ixtafen.policy

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.format.DateUtils
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.policy.builder.NetworkAvailableBuilder
import com.ixtafen.policy.builder.PolicyContentBuilder
import com.ixtafen.policy.dialog.HealthTipsDialog
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.policy.dialog.RealNameAuthDialog
import com.ixtafen.policy.dialog.SchoolAgeDialog
import com.ixtafen.policy.interf.OnExitListener
import com.ixtafen.policy.interf.OnGameTimeChangeListener
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider
import com.ixtafen.policy.state.PolicySpState
import com.ixtafen.policy.util.DebugSwitch
import com.ixtafen.policy.util.HolidayUtil
import com.ixtafen.policy.util.LocalAuth
import com.ixtafen.policy.util.PolicyChangeNotifier
import com.ixtafen.policy.util.PolicyHttpUtil
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.SharedPreferencesUtil
import com.ixtafen.policy.util.TimeUtil
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 游戏策略SDK
 *
 * 包括：
 *
 *     1. 绘制[PrivatePolicyDialog.Builder]对话框
 *     2. 用户年龄判断
 *     3. 防沉迷对话框绘制
 *     4. 返回服务器当前时间
 */
object EwPolicySDK {
    /**
     * Publish-area codes stored in publishArea and listed in SupportPublishArea. CN_CHINA selects
     * the domestic time endpoint and is also forced by willUseRealAuthPlugin.
     */
    const val CN_CHINA = 1
    const val GP_OVERSEAS = 2

    /**
     * 已支持的发布地区
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class PublishArea

    /**
     * 支持的发布地区
     */
    @Retention(AnnotationRetention.RUNTIME)
    annotation class SupportPublishArea(vararg val values: Int)

    /**
     * Written only by the deprecated setChannel and read only when showRealNameAuthDialog passes
     * it to the dialog builder, so it stays null unless setChannel was called.
     */
    private var channel: String? = null

    /**
     * Defaults to GP_OVERSEAS and is overwritten by Builder.willRequestServerTime or
     * Builder.willUseRealAuthPlugin. Builder.initialize reads it to choose which time-server
     * property and default endpoint to probe.
     */
    @PublishArea
    internal var publishArea = GP_OVERSEAS

    /**
     * 学龄用户可游戏的星期：周五、周六、周日
     */
    private val GAME_DAYS_OF_WEEK = arrayOf(Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY)

    /**
     * 游戏实名认证模式
     */
    enum class AuthMode(val _value: Int) {
        /**
         * 已认证（真人核验）
         */
        RealAuth(4),

        /**
         * 已认证（身份数据库比对）
         */
        DatabaseCompareAuth(3),

        /**
         * 已认证（服务返回通过）
         */
        ServiceAutoPassAuth(2),

        /**
         * 已认证（本地验证身份证号码）
         */
        LocalIDCardNoAuth(1),

        /**
         * 已跳过实名认证
         */
        SkippedAuth(0),

        /**
         * 未进行实名认证
         */
        UnAuth(-1)
    }

    /**
     * 当拒绝隐私policy时的共用状态
     */
    enum class DisagreeState(val No_: Int) {
        /**
         * 置底显示
         */
        OnBottom(2),

        /**
         * 拖动到左侧才显示
         */
        OnLeft(3),

        /**
         * 不显示，采用提示的方式反馈
         */
        Invisible(1),

        /**
         * 取决于DisagreeAction的定义
         */
        OnLineCtrl(4)
    }

    /**
     * 当拒绝隐私policy时的共用行为
     */
    enum class DisagreeAction(val No_: Int) {
        /**
         * 点击拒绝隐私policy游戏退出
         */
        Exit(1),

        /**
         * 点击拒绝隐私policy展示对话框
         */
        ShowDialog(2),

        /**
         * 点击拒绝隐私policy显示Toast
         */
        ShowToast(3),

        /**
         * 取决于在线控制，优先级大于DisagreeState
         */
        OnLineCtrl(4)
    }

    /**
     * 隐私policy SDK情况
     */
    enum class PolicyAccount(val accountName: String, val briefName: String?, val No_: Int) {
        /**
         * Only this entry passes a brief name. The other entries use the two-argument constructor
         * below, so their briefName is null.
         */
        MAINLAND_CHINA("示例工作室", "示例", 1),
        GP_FOCUS_APPS("Lumen Studio", 2),
        GP_IXTAFEN("Brightfield", 3),
        GP_CREATIVE_APPS("Maple Works", 4),
        GP_PUZZLE_GAME_FOR_FREE("Tidal Labs", 5),
        GP_HAPPY_COLORING("Pebble Studio", 6),
        GP_COLOR_FIT("Orchid Works", 7),
        GP_DRAW_APP("Cobalt Labs", 8),
        GP_HAPPY_DRAW("Harbor Studio", 9),
        GP_COLOR_JOY("Juniper Works", 10),
        GP_HUNDONG_SOULBOX("Willow Labs", 11);

        /**
         * Secondary constructor used by entries without a short name; it fills briefName with null
         * and keeps the numbering in No_.
         */
        constructor(accountName: String, No_: Int) : this(accountName, null, No_)
    }

    /**
     * 获取隐私政策内容构建器
     * @param context Context
     * @return PolicyContentBuilder
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA, GP_OVERSEAS)
    fun createPolicyContent(context: Context): PolicyContentBuilder = PolicyContentBuilder(context)

    /**
     * 获取隐私政策对话框
     * @param context Context
     * @return PrivatePolicyDialog.Builder
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA, GP_OVERSEAS)
    fun createPrivatePolicyDialog(context: Context): PrivatePolicyDialog.Builder = PrivatePolicyDialog.Builder(context)

    /**
     * 获取实名认证对话框
     * @param context Context
     * @return RealNameAuthDialog.Builder
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun createRealNameAuthDialog(context: Context): RealNameAuthDialog.Builder = RealNameAuthDialog.Builder(context)

    /**
     * 获取学龄提示对话框
     * @param context Context
     * @return SchoolAgeDialog.Builder
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun createSchoolAgeDialog(context: Context): SchoolAgeDialog.Builder = SchoolAgeDialog.Builder(context)

    /**
     * 获取当前服务器时间
     *
     * @return 当前服务器时间（毫秒）
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA, GP_OVERSEAS)
    fun curServerTime(): Long = TimeUtil.curTime()

    /**
     * 获取健康提示对话框
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun getHealthTipsDialog(
        context: Context,
        listener: OnExitListener
    ): Dialog {
        // Only builds the dialog and does not show it. checkGameTime is the caller that shows it
        // and tracks whether one is already visible.
        return HealthTipsDialog.Builder(context)
            .setListener(listener)
            .create()
    }

    /**
     * 获取隐私政策内容
     * @param context Context
     * @return String
     */
    @Deprecated(
        message = "使用createPolicyContent",
        replaceWith = ReplaceWith(
            "createPolicyContent(context).setTextColor(0x3d3d3d).setBackgroundColor(Color.WHITE)" +
                    ".setContentType(PolicyContentBuilder.PRIVACY_POLICY)" +
                    ".setPolicyAccount(PolicyAccount.MAINLAND_CHINA)" +
                    ".create()",
            imports = ["com.ixtafen.policy.EwPolicySDK.createPolicyContent",
                "android.graphics.Color",
                "com.ixtafen.policy.builder.PolicyContentBuilder",
                "com.ixtafen.policy.EwPolicySDK.PolicyAccount"]
        )
    )
    /**
     * Kept for callers of the old API. The text colour, white background, content type and
     * MAINLAND_CHINA account are all fixed, with no way to change them.
     */
    @JvmStatic
    fun getPrivatePolicyContent(context: Context): String {
        // Same chain as the ReplaceWith expression above, so migrating callers get identical
        // output.
        return createPolicyContent(context)
            .setTextColor(0x3d3d3d)
            .setBackgroundColor(Color.WHITE)
            .setContentType(PolicyContentBuilder.PRIVACY_POLICY)
            .setPolicyAccount(PolicyAccount.MAINLAND_CHINA)
            .create()
    }

    /**
     * 获取服务条款内容
     * @param context Context
     * @return String
     */
    @Deprecated(
        message = "使用createPolicyContent",
        replaceWith = ReplaceWith(
            "createPolicyContent(context).setTextColor(0x3d3d3d).setBackgroundColor(Color.WHITE)" +
                    ".setContentType(PolicyContentBuilder.TERMS_OF_SERVICE)" +
                    ".setPolicyAccount(PolicyAccount.MAINLAND_CHINA)" +
                    ".create()",
            imports = ["com.ixtafen.policy.EwPolicySDK.createPolicyContent",
                "android.graphics.Color",
                "com.ixtafen.policy.builder.PolicyContentBuilder",
                "com.ixtafen.policy.EwPolicySDK.PolicyAccount"]
        )
    )
    /**
     * Identical to getPrivatePolicyContent except that the content type is TERMS_OF_SERVICE.
     */
    @JvmStatic
    fun getTermsOfServiceContent(context: Context): String {
        return createPolicyContent(context)
            .setTextColor(0x3d3d3d)
            .setBackgroundColor(Color.WHITE)
            .setContentType(PolicyContentBuilder.TERMS_OF_SERVICE)
            .setPolicyAccount(PolicyAccount.MAINLAND_CHINA)
            .create()
    }

    /**
     * 判断当前用户年龄
     *
     * @return 返回用户年龄
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun getUserAge(context: Context): Int {
        // A birthday from DebugSwitch overrides the stored "user_birthday" preference. When
        // neither exists, 0L is handed to LocalAuth as the birthday. The same lookup is repeated
        // in getUserBirthday, isGameTime and isSchoolAge, so all four agree on the source.
        val birthDay = DebugSwitch.getBirthDay()
            ?: SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        return LocalAuth.getUserAge(birthDay)
    }

    /**
     * 检测当前用户生日
     *
     * @return 返回用户生日
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun getUserBirthday(context: Context): Calendar {
        val birthDay = DebugSwitch.getBirthDay()
            ?: SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        // LocalAuth turns the stored millisecond value into a Calendar; this method adds nothing
        // beyond the debug override.
        return LocalAuth.getUserBirthday(birthDay)
    }

    /**
     * Delegates to the Builder with willUseRealAuthPlugin, so the old entry point always sets
     * publishArea to CN_CHINA and restores the auth state. remoteSource is not passed on.
     */
    @Deprecated(
        message = "通过Builder完成初始化",
        replaceWith = ReplaceWith("Builder(context).initialize()",
            imports = ["com.ixtafen.policy.EwPolicySDK.Builder"])
    )
    @JvmStatic
    fun initialize(context: Application, remoteSource: EwConfigSDK.RemoteSource) {
        Builder(context).willUseRealAuthPlugin().initialize()
    }

    /**
     * 是否接受过隐私协议
     *
     * @return true代表已接受，反之则反
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA, GP_OVERSEAS)
    fun isAcceptedPrivatePolicy(): Boolean = PolicyStateObj.state.hasState(1L)

    /**
     * 实时判断当前是否为可游戏时间
     *
     * @return 返回true为可游戏时间，反之则反
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun isGameTime(context: Context): Boolean {
        // Users who are not school age always get true. Only school-age users go through the day
        // and hour checks below.
        val birthDay = DebugSwitch.getBirthDay()
            ?: SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        if (LocalAuth.isSchoolAge(birthDay)) {
            // The calendar is pinned to GMT+8 and fed server time rather than device time, so the
            // result does not depend on the phone's clock or zone.
            val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
            cal.time = Date(curServerTime())
            // A day passes if it is Friday, Saturday or Sunday, or if HolidayUtil marks it a
            // holiday. For example, a non-holiday Monday returns false right away.
            if (!GAME_DAYS_OF_WEEK.contains(cal.get(Calendar.DAY_OF_WEEK))
                && !HolidayUtil.isHoliday(cal)
            ) { //周五、六、日、节假日可以玩
                return false
            }
            // Only hour 20 passes, meaning 20:00:00 to 20:59:59. For example, Saturday 20:30
            // returns true, while Saturday 19:59 or 21:00 returns false.
            if (cal.get(Calendar.HOUR_OF_DAY) != 20) { //20:00:00-21:00:00可以玩
                return false
            }
        }
        return true
    }

    /**
     * 是否是女生
     *
     * @param context
     * @return true代表是女生，反之则反
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun isGirl(context: Context): Boolean? {
        // The stored sex flag is only reported once PolicyStateObj holds state bit 4L. Before that
        // the method returns null rather than a default false.
        return if (PolicyStateObj.state.hasState(4L)) {
            SharedPreferencesUtil.getSharePreferValue(context, "user_sex", false)
        } else null
    }

    /**
     * 是否有可用网络
     * @param context Context
     * @return true代表网络可用
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA, GP_OVERSEAS)
    fun isNetworkAvailable(context: Context): Boolean  = NetworkAvailableBuilder(context).isAvailable()

    /**
     * 是否是学生
     *
     * @param context
     * @return true代表是学生，反之则反
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun isSchoolAge(context: Context): Boolean {
        // Same birthday source as getUserAge, so the school-age decision matches what isGameTime
        // and the timer use.
        val birthDay = DebugSwitch.getBirthDay()
            ?: SharedPreferencesUtil.getSharePreferValue(context, "user_birthday", 0L)
        return LocalAuth.isSchoolAge(birthDay)
    }

    /**
     * 获取网络错误对话框构建器
     * @param context Context
     * @return NetworkErrorDialog.Builder
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA, GP_OVERSEAS)
    fun networkDialogBuilder(context: Context): NetworkErrorDialog.Builder = NetworkErrorDialog.Builder(context)

    /**
     * 当前实名认证状态
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun realNameAuthState(): AuthMode = PolicyStateObj.authState

    /**
     * Shared by the public register and unregister methods and by createHealthTipTimer, which
     * fires onGameTimeChange through it.
     */
    private var gameTimeNotifier = PolicyChangeNotifier<OnGameTimeChangeListener>()

    /**
     * Listeners only hear about play time starting or ending if createHealthTipTimer has been
     * started, which Builder does when auto health tips are enabled.
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun registerGameTimeListener(listener: OnGameTimeChangeListener) {
        gameTimeNotifier.addListener(listener)
    }

    /**
     * Removes a listener added by registerGameTimeListener; a removed listener receives no further
     * timer notifications.
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun unregisterGameTimeListener(listener: OnGameTimeChangeListener) {
        gameTimeNotifier.removeListener(listener)
    }

    /**
     * 显示隐私政策对话框，弹窗交互后触发OnPrivatePolicyClickListener中定义的回调
     *
     */
    @Deprecated(
        message = "使用createPrivatePolicyDialog",
        replaceWith = ReplaceWith("createPrivatePolicyDialog(context)")
    )
    /**
     * Always marks the dialog as CN_CHINA, whatever the global publishArea is. By default the
     * decline behaviour is left to online control.
     */
    @JvmStatic
    fun showPrivatePolicyDialog(
        context: Context, disagreeState: DisagreeState = DisagreeState.OnLineCtrl,
        listener: OnPrivatePolicyClickListener? = null
    ) {
        // Builds with the non-deprecated builder so the old and new paths share one dialog
        // implementation.
        val dialog = createPrivatePolicyDialog(context)
        dialog.setDisagreeState(disagreeState)
        dialog.setPublishArea(CN_CHINA)
        listener?.let {
            dialog.setOnPrivatePolicyClickListener(it)
        }
        dialog.show()
    }

    /**
     * 显示实名认证对话框，弹窗交互后触发OnPolicySupervisionDialogClickListener中定义的回调
     *
     */
    @Deprecated(
        message = "使用createRealNameAuthDialog",
        replaceWith = ReplaceWith("createRealNameAuthDialog(context)")
    )
    /**
     * The provider is optional; when it is absent the builder keeps its own default. The channel
     * from setChannel is always forwarded, even when null.
     */
    @JvmStatic
    @Throws(PackageManager.NameNotFoundException::class)
    fun showRealNameAuthDialog(
        context: Context,
        listener: OnPolicySupervisionDialogClickListener,
        provider: OnlineAuthControlProvider? = null
    ) {
        RealNameAuthDialog.Builder(context)
            .apply {
                if (provider != null) {
                    setProvider(provider)
                }
                setListener(listener)
                setChannel(channel)
            }
            .create()
            .show()
    }

    /**
     * 显示学龄提示对话框，对话框关闭时触发OnDismissListener
     *
     */
    @Deprecated(
        message = "使用createSchoolAgeDialog",
        replaceWith = ReplaceWith("createSchoolAgeDialog(context)")
    )
    /**
     * The dismiss listener is only attached when one is supplied; otherwise the dialog closes
     * without a callback.
     */
    @JvmStatic
    fun showSchoolAgeDialog(
        context: Context,
        onDismissListener: DialogInterface.OnDismissListener? = null
    ) {
        val dialog = createSchoolAgeDialog(context)
        onDismissListener?.let {
            dialog.setOnDismissListener(it)
        }
        dialog.show()
    }

    /**
     * Only stores the value for showRealNameAuthDialog; nothing else in this object reads channel.
     */
    @Deprecated("新策略，无需再设置")
    fun setChannel(channel: String) {
        this.channel = channel
    }

    /**
     * 学龄用户在可游戏日设置定时器，在可游戏时间开始或结束时通知监听者
     */
    private var gameTimeTimerPending : Boolean = false
    /**
     * Schedules at most one main-thread timer at a time; gameTimeTimerPending blocks a second call
     * until the pending timer fires. Non-school-age users, non-play days and times at or after
     * 21:00 schedule nothing. Before the 20:00 hour a "start" timer is set, and during that hour
     * an "end" timer is set. The start callback calls this method again, which arms the end timer.
     */
    internal fun createHealthTipTimer(context: Context) {
        if (gameTimeTimerPending) {
            return
        }
        if (isSchoolAge(context)) {
            val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"), Locale.CHINA)
            // Uses the same GMT+8 server-time calendar as isGameTime so the timer and the
            // synchronous check agree on the day and hour.
            cal.time = Date(curServerTime())
            val hour = cal[Calendar.HOUR_OF_DAY]
            if (!GAME_DAYS_OF_WEEK.contains(cal.get(Calendar.DAY_OF_WEEK))
                && !HolidayUtil.isHoliday(cal)
            ) { //周五、六、日、节假日可以玩
                return
            }
            // From 21:00 onward no timer is armed, so nothing fires until this method is called
            // again on a later day.
            if (hour < 21) {
                // The flag is set before posting and cleared inside each callback, so the guard at
                // the top covers the whole waiting period.
                gameTimeTimerPending = true
                when (hour) {
                    20 -> {
                        // Hour 20 means play time is running, so this timer fires at the next full
                        // hour to announce the end. For example, at 20:15:00 the remainder is 15
                        // minutes and the delay is 45 minutes. GMT+8 is a whole-hour offset, so
                        // the epoch remainder equals the local minutes and seconds.
                        Handler(Looper.getMainLooper())
                            .postDelayed(
                                {
                                    gameTimeNotifier.notifyListeners {
                                        onGameTimeChange(false)
                                    }
                                    gameTimeTimerPending = false
                                },
                                DateUtils.HOUR_IN_MILLIS - curServerTime() % DateUtils.HOUR_IN_MILLIS
                            )
                    }
                    else -> {
                        // Before 20:00 the delay reaches the next 20:00. For example, at 18:15 the
                        // delay is (20 - 18) hours minus 15 minutes, which is 1 hour 45 minutes.
                        Handler(Looper.getMainLooper())
                            .postDelayed(
                                {
                                    gameTimeNotifier.notifyListeners {
                                        onGameTimeChange(true)
                                    }
                                    gameTimeTimerPending = false
                                    // Play time has begun: the next timer waits for its end.
                                    createHealthTipTimer(context)
                                },
                                (20 - hour) * DateUtils.HOUR_IN_MILLIS - curServerTime() % DateUtils.HOUR_IN_MILLIS
                            )
                    }
                }
            }
        }
    }

    /**
     * Returns true only when it actually shows a new health dialog. It returns false if a dialog
     * is already showing or the current moment is play time. The static hasShowingDialog flag
     * stops overlapping dialogs across activities.
     */
    @JvmStatic
    @SupportPublishArea(CN_CHINA)
    fun checkGameTime(context: Context, listener: OnExitListener): Boolean {
        if (HealthTipsDialog.hasShowingDialog || isGameTime(context)) {
            return false
        }
        getHealthTipsDialog(context, listener).apply {
            // The flag is reset on dismiss, so the next check after the user closes the dialog can
            // show another one.
            setOnDismissListener { HealthTipsDialog.hasShowingDialog = false }
            HealthTipsDialog.hasShowingDialog = true
        }.show()
        return true
    }

    /**
     * Collects settings, then applies them in initialize. Needs the Application both for
     * preferences and for registering activity lifecycle callbacks.
     */
    class Builder(private val application: Application) {

        /**
         * When true, initialize restores the persisted auth mode and starts holiday data loading.
         */
        private var useRealNameAuth = false
        /**
         * When true, initialize starts the play-time timer and activity tracking; set only by
         * enableAutoShowHealthTipsDialog.
         */
        private var autoShowTips = false
        private var onExitListener: OnExitListener? = null
        /**
         * Weak so a finished Activity can still be collected; it holds the last resumed Activity
         * outside the excluded packages, and is cleared when that Activity pauses.
         */
        private var activity: WeakReference<Activity>? = null
        /**
         * Set when a play-time change arrives while no tracked Activity exists; the next
         * qualifying resume shows the check and clears it.
         */
        private var missHealthTip = false

        /**
         * 设置发布地区
         */
        fun willRequestServerTime(@PublishArea publishArea: Int): Builder {
            // Writes the global publishArea directly, so between this and willUseRealAuthPlugin,
            // whichever is called last wins.
            EwPolicySDK.publishArea = publishArea
            return this
        }

        /**
         * The listener is handed to every health dialog that the timer path shows. Without this
         * call, initTimer is never run.
         */
        fun enableAutoShowHealthTipsDialog(listener: OnExitListener): Builder {
            this.onExitListener = listener
            autoShowTips = true
            return this
        }

        /**
         * 启用实名认证插件，并将发布地区设为国内
         */
        @SupportPublishArea(CN_CHINA)
        fun willUseRealAuthPlugin(): Builder {
            // Forces CN_CHINA because real-name auth, holiday data and the school-age rules are
            // marked for that area only.
            EwPolicySDK.publishArea = CN_CHINA
            useRealNameAuth = true
            return this
        }

        fun initialize() {
            // Persisted policy flags must be loaded before anything calls isAcceptedPrivatePolicy
            // or isGirl, which read PolicyStateObj.state.
            val policyState = PolicySpState(application, "policy_state")
            PolicyStateObj.state.update(policyState)
            if (useRealNameAuth) {
                // Reads the stored integer with UnAuth as its default, then matches it against the
                // AuthMode _value codes. A value matching no entry leaves PolicyStateObj.authState
                // unchanged.
                val authStateInt = SharedPreferencesUtil.getSharePreferValue(
                    application,
                    "auth_state",
                    AuthMode.UnAuth._value
                )
                for (authState in AuthMode.values()) {
                    if (authState._value == authStateInt) {
                        PolicyStateObj.authState = authState
                        break
                    }
                }
            }
            // Runs on the calling thread before the network probe below is started.
            TimeUtil.inspectTime(application)   // 时间检测
            // Network work runs off the calling thread. When no network is available, the
            // reachability probe and holiday initialisation are both skipped for this launch.
            Thread {
                //网络请求特殊处理
                if (!PolicyHttpUtil.getNetworkState(application)) {
                    return@Thread
                }
                // The endpoint can be overridden through a system property chosen by publishArea,
                // with a built-in default for each area.
                PolicyHttpUtil.isServerEnable(if (publishArea == CN_CHINA) {System.getProperty("ewpolicy.time.cn.url", "https://www.baidu.com")} else {System.getProperty("ewpolicy.time.gp.url", "https://www.google.com")}, 3, application)
                if (useRealNameAuth) {
                    HolidayUtil.initialize(application) //初始化节假日接口
                }
            }.start()
            // The timer starts after time inspection has been triggered, because the timer's
            // delays are computed from curServerTime.
            if (autoShowTips) {
                initTimer()
            }
        }

        /**
         * 启动防沉迷计时，并跟踪当前前台Activity以弹出健康提示
         */
        private fun initTimer() {
            // Arms the first timer immediately; later timers are chained from the start callback.
            createHealthTipTimer(application)
            // The isGameTime argument is ignored; checkGameTime re-evaluates the current time
            // itself. Nothing happens without an exit listener.
            registerGameTimeListener(object : OnGameTimeChangeListener {
                override fun onGameTimeChange(isGameTime: Boolean) {
                    val listener = onExitListener ?: return
                    val currentActivity = activity?.get()
                    if (currentActivity != null) {
                        checkGameTime(currentActivity, listener)
                    } else {
                        missHealthTip = true
                    }
                }
            })
            // Tracks which Activity is in the foreground so timer events have a window to show the
            // dialog on.
            application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
                override fun onActivityPaused(activity: Activity) {
                    // Clears the reference only when the pausing Activity is the one being
                    // tracked. This way a later pause of an untracked Activity cannot wipe a newer
                    // reference.
                    if (this@Builder.activity?.get() == activity) {
                        this@Builder.activity = null
                    }
                }

                // Activities whose class name starts with any of these package prefixes are never
                // tracked or used for the dialog. For example, an Activity class under com.google
                // returns early in onActivityResumed.
                private val excludeActivityPrefixes = arrayOf(
                    "com.bytedance",
                    "com.mbridge",
                    "com.anythink",
                    "cn.com.chinatelecom",
                    "cn.m4399",
                    "com.kwad",
                    "com.qq",
                    "com.ss.android",
                    "com.tencent",
                    "com.huawei",
                    "com.baidu",
                    "com.google",
                    "com.android",
                    "com.applovin",
                    "com.chartboost",
                    "com.inmobi",
                    "com.facebook",
                    "com.vungle",
                    "com.smaato",
                    "com.adcolony",
                    "com.ironsource",
                    "com.fyber",
                    "com.unity3d",
                )

                // Excluded activities return before the missed-tip check, so a deferred dialog
                // waits for the next non-excluded Activity.
                override fun onActivityResumed(activity: Activity) {
                    for (prefix in excludeActivityPrefixes) {
                        if (activity.javaClass.name.startsWith(prefix)) {
                            return
                        }
                    }
                    // Wraps the Activity in a new reference only when it differs from the tracked
                    // one.
                    if (this@Builder.activity?.get() != activity) {
                        this@Builder.activity = WeakReference(activity)
                    }
                    // Shows a tip that was missed while no Activity was tracked. If there is no
                    // exit listener, the flag stays set.
                    if (missHealthTip) {
                        val listener = onExitListener ?: return
                        checkGameTime(activity, listener)
                        missHealthTip = false
                    }
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

                override fun onActivityStarted(activity: Activity) {}

                override fun onActivityStopped(activity: Activity) {}

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

                override fun onActivityDestroyed(activity: Activity) {}
            })
        }
    }
}
