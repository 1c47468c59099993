/*
 * Serves remote values from a JSON config cached at filesDir/ew_config/remote_config.json.
 * initialize works on a new thread. It first parses the cached file so earlier values are ready at
 * once, then fetches fresh JSON. When that JSON has content it overwrites the cache and is parsed
 * again, and then the LOADED state and the notifications are posted through
 * AnalyticsMemoryHandler. Lookups go to IxtafenParse, whose change callback feeds setUserProperty,
 * and no per-key rules apply.
 */
package com.ixtafen.config.platform

import android.app.Application
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.config.core.DataManager
import com.ixtafen.config.interf.OnParamsLoadedListener
import com.ixtafen.config.log.ConfigLog
import com.ixtafen.config.util.AnalyticsFileUtil
import com.ixtafen.config.util.IxtafenParse
import com.ixtafen.config.util.HttpUtil
import com.ixtafen.remote_config.EwAnalyticsSDK
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue
import org.json.JSONObject
import java.io.File

internal class IxtafenPlatform: Platform() {

    override fun initialize(application: Application, listener: AnalyticsChangeNotifier<OnParamsLoadedListener>) {
        super.initialize(application, listener)
        ConfigLog.info("initialize Ixtafen Remote Config")
        // The parser must be initialized here, before the worker thread can call parse.
        parser.initialize(application)
        val dir = File(application.filesDir, "ew_config")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        // LOADING marks loading; it becomes LOADED only after the fetch returns a non-null result.
        loadState = DataManager.LOADING
        Thread {
            val file = File(dir, "remote_config.json")
            if (file.exists()) {
                AnalyticsFileUtil.readText(file)?.let {
                    try {
                        // A cache that is missing, unreadable or malformed is skipped, and values
                        // then come only from the fetch.
                        parser.parse(JSONObject(it))
                    } catch (e: Exception) {
                    }
                }
            }
            // An empty object is neither cached nor parsed but still counts as loaded. A null
            // result leaves loadState at LOADING and notifies no one.
            HttpUtil.getJson("")?.let {
                if (it.length() > 0) {
                    // The cache is written before parsing, so a response that fails to parse is
                    // still stored and parsed again on the next start.
                    AnalyticsFileUtil.writeText(it.toString(), file)
                    try {
                        parser.parse(it)
                    } catch (e: Exception) {
                    }
                }
                ConfigLog.info("initialize Ixtafen Json File Remote Config Success!")

                AnalyticsMemoryHandler.postDelay{
                    // Set inside the posted block, so LOADED becomes visible together with the
                    // notifications rather than on the worker thread.
                    loadState = DataManager.LOADED
                    ConfigLog.info("onParamsLoaded")
                    EwAnalyticsSDK.onlineParamABController?.onParamsLoaded()
                    EwConfigSDK.onParamsListener?.onParamsLoaded()
                    listener.notifyListeners { onParamsLoaded() }
                }
            }
        }.start()
    }

    /**
     * Created at construction even though it is declared below initialize, so it exists before
     * initialize uses it.
     */
    private val parser = IxtafenParse().apply {
        listener = { k, v -> setUserProperty(k, v) }
    }

    override fun get(key: String): InnerRemoteValue? {
        return parser[key]
    }

    override fun canChangeValue(key: String): Boolean? {
        return null
    }

    override fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean) {
    }

    override val spTag: String
        get() = "ixtafen_config_data"

}
