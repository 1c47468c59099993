/*
 * Exposes remote configuration values through one object that forwards every read to a chosen main
 * source. Each RemoteSource entry wraps a DataManager: a DataManagerImp once Builder has run,
 * otherwise a DataManagerDefault built for the same source id. The top-level getters and listener
 * calls go to mainRemoteSource_, which initialize or setMainRemoteSource replace only after
 * ConfigLibCheck has checked the new value. Each entry keeps its loaded-listeners in its own
 * notifier, and that notifier is handed to its DataManagerImp, so listeners added before
 * initialization still belong to it afterwards.
 */
package com.ixtafen.config

import android.app.Application

import com.ixtafen.config.core.DataManager
import com.ixtafen.config.core.DataManagerDefault
import com.ixtafen.config.core.DataManagerImp
import com.ixtafen.config.interf.OnParamChangeListener
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.ConfigLibCheck
import com.ixtafen.config.util.LibVersionInfo
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.interf.OnParamsListener
import com.ixtafen.remote_config.interf.OnlineJsonProvider
import com.ixtafen.remote_config.interf.OnlineParamsProvider
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsVersionInfo
import com.ixtafen.remote_config.value.RemoteValue

import kotlin.ReplaceWith

object EwConfigSDK {

    @JvmStatic
    val FIREBASE = RemoteSource.FIREBASE
    @JvmStatic
    val UMENG = RemoteSource.UMENG
    @JvmStatic
    val YIFAN = RemoteSource.YIFAN
    @JvmStatic
    val CUSTOM = RemoteSource.CUSTOM
    @JvmStatic
    val IXTAFEN = RemoteSource.IXTAFEN


    @JvmStatic
    var onlineParamsProvider:OnlineParamsProvider? = null
    @JvmStatic
    var onlineJsonProvider:OnlineJsonProvider? = null

    /**
     * Each entry carries its EwAnalyticsSDK source; IXTAFEN maps to CONFIG_JSON_notSupportYet and
     * from there to DataManager.IXTAFEN.
     */
    enum class RemoteSource(val value: EwAnalyticsSDK.RemoteSource) {
        FIREBASE(EwAnalyticsSDK.RemoteSource.FIREBASE),
        UMENG(EwAnalyticsSDK.RemoteSource.UMENG),
        YIFAN(EwAnalyticsSDK.RemoteSource.YIFAN),
        IXTAFEN(EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet),
        CUSTOM(EwAnalyticsSDK.RemoteSource.CUSTOM);

        /**
         * Stays null until createImpInstance runs, and until then getProxy serves reads from
         * defaultImp.
         */
        private var imp: DataManager? = null
        // numeric source id, compared against the DataManager's source in isSupport()
        private val source = when(value){
            EwAnalyticsSDK.RemoteSource.FIREBASE -> DataManager.FIREBASE
            EwAnalyticsSDK.RemoteSource.UMENG -> DataManager.UMENG
            EwAnalyticsSDK.RemoteSource.YIFAN -> DataManager.YIFAN
            EwAnalyticsSDK.RemoteSource.CUSTOM -> DataManager.CUSTOM
            EwAnalyticsSDK.RemoteSource.CONFIG_JSON_notSupportYet -> DataManager.IXTAFEN
        }
        /**
         * Created with the entry, before any imp exists, and passed into DataManagerImp, so
         * listeners added earlier are kept.
         */
        private var paramLoadedListeners = AnalyticsChangeNotifier<OnParamsLoadedListener>()
        /**
         * Built with this entry's source id, so isSupport compares against the source this
         * fallback reports.
         */
        private val defaultImp: DataManagerDefault = DataManagerDefault(source)
        /**
         * Each call builds a new DataManagerImp and drops the previous one, along with whatever
         * state it held.
         */
        fun createImpInstance(application: Application) {
            imp = DataManagerImp(application, this, paramLoadedListeners)
        }
        internal fun getProxy(): DataManager {
            return imp?:defaultImp
        }
        /**
         * Compares the source id reported by the current proxy, real or fallback, with this
         * entry's own id.
         */
        fun isSupport(): Boolean {
            return getProxy().source == source
        }
        fun addOnParamsLoadedListener(listener: OnParamsLoadedListener) {
            paramLoadedListeners.addListener(listener)
        }
        fun removeOnParamsLoadedListener(listener: OnParamsLoadedListener) {
            paramLoadedListeners.removeListener(listener)
        }
        @DataManager.LoadState
        fun loadState(): Int {
            return getProxy().loadState()
        }

        /**
         * Passes null as the second argument to the DataManager lookup.
         */
        operator fun get(key: String): RemoteValue {
            return getProxy().get(key, null)
        }

        /**
         * Returns the string only when the value came from REMOTE; a key that resolves any other
         * way gives null rather than a fallback string.
         */
        fun getOnlineParam(key: String): String? {
            val value = get(key)
            return if (value.source == EwAnalyticsSDK.ValueSource.REMOTE) value.asString() else null
        }

        fun getStringValue(key: String, default: String = ""): String {
            return getProxy().getStringValue(key, default)
        }

        fun getBooleanValue(key: String, default: Boolean = false): Boolean {
            return getProxy().getBooleanValue(key, default)
        }

        fun getLongValue(key: String, default: Long = 0L): Long {
            return getProxy().getLongValue(key, default)
        }

        fun getFloatValue(key: String, default: Float = 0.0f): Float {
            return getProxy().getFloatValue(key, default)
        }

        fun getDoubleValue(key: String, default: Double = 0.0): Double {
            return getProxy().getDoubleValue(key, default)
        }

        fun getIntValue(key: String, default: Int = 0): Int {
            return getProxy().getIntValue(key, default)
        }
    }

    /**
     * All setup happens in the constructor: version info is initialized first, then an imp is
     * created for every RemoteSource entry, and only then is applyLibVersionInfo called.
     */
    class Builder(application: Application){
        init {
            AnalyticsVersionInfo.initialize(application)
            LibVersionInfo.initializeLib(application)
            RemoteSource.values().forEach { source ->
                source.createImpInstance(application)
            }
            LibVersionInfo.applyLibVersionInfo(application)
        }

        fun setLogEnable(enable: Boolean): Builder {
            ConfigLog.logEnable = enable
            return this
        }

        /**
         * Writes through the validating setter of mainRemoteSource_, so ConfigLibCheck sees the
         * value before it is stored.
         */
        fun setMainRemoteSource(remoteSource: RemoteSource): Builder {
            mainRemoteSource_ = remoteSource
            return this
        }

        fun init(){
        }

    }

    @Deprecated(
        message = "建议使用onParamChangeListener,addOnParamsLoadedListener",
        replaceWith = ReplaceWith("onParamChangeListener,OnParamsLoadedListener", "com.ixtafen.config.interf.OnParamsLoadedListener")
    )
    @JvmStatic
    var onParamsListener:OnParamsListener? = null
    @JvmStatic
    var onParamChangeListener:OnParamChangeListener? = null

    /**
     * Starts from ConfigLibCheck's default; the setter runs checkRemoteSource before assigning, so
     * if that check throws, the old source is kept.
     */
    private var mainRemoteSource_:RemoteSource = ConfigLibCheck.getDefaultRemoteSource()
        set(value){
            ConfigLibCheck.checkRemoteSource(value)
            field = value
        }

    /**
     * Reports the load state of the current main source only.
     */
    @DataManager.LoadState
    fun loadState(): Int {
        return mainRemoteSource_.loadState()
    }

    @JvmStatic
    fun UUID(): String {
        return AnalyticsVersionInfo.getUUID()
    }
    @JvmStatic
    fun getOnlineParam(key:String):String? = mainRemoteSource_.getOnlineParam(key)

    /**
     * Registers on whichever source is main at the time; a later setMainRemoteSource does not move
     * the listener to the new source.
     */
    @JvmStatic
    fun addOnParamsLoadedListener(listener: OnParamsLoadedListener) {
        mainRemoteSource_.addOnParamsLoadedListener(listener)
    }

    @JvmStatic
    fun removeOnParamsLoadedListener(listener: OnParamsLoadedListener) {
        mainRemoteSource_.removeOnParamsLoadedListener(listener)
    }

    /**
     * Like the typed getters below, this forwards to the main source's proxy, which applies the
     * given default when it yields no value.
     */
    @JvmStatic
    fun getStringValue(key: String, default: String = ""): String {
        return mainRemoteSource_.getStringValue(key, default)
    }

    @JvmStatic
    fun getBooleanValue(key: String, default: Boolean = false): Boolean {
        return mainRemoteSource_.getBooleanValue(key, default)
    }

    @JvmStatic
    fun getLongValue(key: String, default: Long = 0L): Long {
        return mainRemoteSource_.getLongValue(key, default)
    }

    @JvmStatic
    fun getFloatValue(key: String, default: Float = 0.0f): Float {
        return mainRemoteSource_.getFloatValue(key, default)
    }

    @JvmStatic
    fun getDoubleValue(key: String, default: Double = 0.0): Double {
        return mainRemoteSource_.getDoubleValue(key, default)
    }

    @JvmStatic
    fun getIntValue(key: String, default: Int = 0): Int {
        return mainRemoteSource_.getIntValue(key, default)
    }

    /**
     * Returns the RemoteValue itself, so callers can check its source, as getOnlineParam does.
     */
    @JvmStatic
    operator fun get(key: String): RemoteValue {
        return mainRemoteSource_[key]
    }

    @JvmStatic
    fun setLogEnable(enable: Boolean) {
        ConfigLog.logEnable = enable
    }

    /**
     * 初始化，并设置主参数来源。
     *
     * @param application
     * @param remoteSource RemoteSource.FIREBASE、UMENG、YIFAN、IXTAFEN、CUSTOM
     */
    @JvmStatic
    fun initialize(application: Application, remoteSource: RemoteSource){
        // Runs the full Builder setup on every call, so calling it twice recreates the
        // DataManagerImp of every source before the main source is set.
        Builder(application).setMainRemoteSource(remoteSource).init()
    }

    /**
     * Changes only which source reads go to; if Builder has not run yet, reads still come from
     * that source's DataManagerDefault.
     */
    @JvmStatic
    fun setMainRemoteSource(remoteSource: RemoteSource) {
        mainRemoteSource_ = remoteSource
    }

}
