/*
 * Wires the event SDK's analytics to the enabled platforms and keeps user properties saved on the
 * device. At construction it restores saved properties into propertiesMap and, when YiFan is
 * enabled, initializes that agent. It then posts the first-version property and the app-open event
 * through AnalyticsMemoryHandler. Activity resume and pause calls go to Umeng and YiFan when
 * enabled, and screenMap pairs each resume with the next pause to log screen time. setUserProperty
 * keeps propertiesMap, propertiesJson and the stored string in step before calling the base class.
 */
package com.ixtafen.event.analytics

import android.app.Activity
import android.app.Application
import android.content.Context
import com.ixtafen.event.EwEventSDK
import com.ixtafen.event.interf.OnEventActionListener
import com.ixtafen.event.log.EventLog
import com.ixtafen.event.util.LibVersionInfo
import com.ixtafen.remote_config.notifier.AnalyticsChangeNotifier
import com.ixtafen.remote_config.shared_preferences.AnalyticsSharedPreferencesUtil
import com.ixtafen.remote_config.util.AnalyticsMemoryHandler
import com.ixtafen.remote_config.util.AnalyticsVersionInfo
import com.ixtafen.status.EwStatusSDK
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.json.JSONObject

class AnalyticsManagerImp(context: Application, analyticsPlatforms: Array<EwEventSDK.EventPlatform>, listeners: AnalyticsChangeNotifier<OnEventActionListener>) : AnalyticsManager(listeners) {
  /**
   * Resume time in milliseconds, keyed by activity simple class name. Two activities of the same
   * class share one key, so the later resume overwrites the earlier one.
   */
  private val screenMap = HashMap<String, Long>()
  /**
   * JSON copy of the properties, so setUserProperty can store the whole set as one string under
   * "properties_map".
   */
  private val propertiesJson: JSONObject

  init {
    checkPlatform(analyticsPlatforms)

    val propertiesString = AnalyticsSharedPreferencesUtil.getSharePrefer(context).getString("properties_map", "{}")
    // Corrupt stored JSON falls back to an empty object, so nothing is restored and construction
    // does not fail.
    propertiesJson = try {
      JSONObject(propertiesString)
    } catch (e: Exception) {
      JSONObject()
    }
    val i = propertiesJson.keys()
    while (i.hasNext()) {
      val key = i.next()
      propertiesMap[key] = propertiesJson.optString(key)
    }

    if (enableYiFan) {
      // Both callbacks call initEvent, so the app-open event is logged whether YiFan init succeeds
      // or fails.
      YFDataAgent.init(context, object : AcquInitCallBack {
        override fun onInitFailed(msg: String?) {
          EventLog.info("YFDataAgent---onInitFailed")
          initEvent(context)
        }

        override fun onInitSuccess() {
          EventLog.info("YFDataAgent---onInitSuccess")
          initEvent(context)
        }
      })
    } else {
      initEvent(context)
    }
    // Reads the value set by LibVersionInfo.initializeLib. If that has not run, the value is still
    // 0, which also passes this check.
    if (LibVersionInfo.libUpgradeFromVersion < 40) {
      propertiesMap.forEach {
        EwStatusSDK.set(it.key, it.value)
      }
    }
    LibVersionInfo.applyLibVersionInfo(context)
  }

  private fun initEvent(context: Context) {
    AnalyticsMemoryHandler.post {
      // Properties are restored from storage at construction, so the first-version property is set
      // only on the run that first stores it.
      if (!propertiesMap.containsKey("ew_first_version")) {
        setUserProperty(context, "ew_first_version", AnalyticsVersionInfo.firstVersionName)
      }

      logEvent(context, "ew_app_open")
    }
  }


  override fun onCreate(activity: Activity) {
    EventLog.info("onCreate", activity.javaClass.simpleName)
  }

  override fun onDestroy(activity: Activity) {
    EventLog.info("onDestroy", activity.javaClass.simpleName)
    if (enableYiFan) {
      YFDataAgent.onDestroy()
    }
  }

  override fun onPause(activity: Activity) {
    EventLog.info("onPause", activity.javaClass.simpleName)
    if (enableUmeng) MobclickAgent.onPause(activity)
    if (enableYiFan) {
      YFDataAgent.onPause()
    }
    val viewName = activity.javaClass.simpleName
    // With no resume recorded for this activity class, pause logs nothing.
    val time = screenMap[viewName] ?: return
    screenMap.remove(viewName)

    // Integer seconds, truncated. Example: resumed at 1,000,000 ms and paused at 1,012,500 ms
    // gives 12 s, which is logged. Stays under 5 s or over 10800 s (3 hours) are dropped.
    val duration = ((System.currentTimeMillis() - time).toInt()) / 1000
    if (duration in 5..10800) {
      logEvent(activity, "ew_screen", mapOf(Pair("use_time", duration), Pair("view", viewName)))
    }
  }

  override fun onResume(activity: Activity) {
    EventLog.info("onResume", activity.javaClass.simpleName)
    if (enableUmeng) MobclickAgent.onResume(activity)
    if (enableYiFan) {
      YFDataAgent.onResume()
    }
    val viewName = activity.javaClass.simpleName
    screenMap[viewName] = System.currentTimeMillis()
  }

  companion object {

    /**
     * The setter also sets the platform's onlyThisPlatform flag, so the companion flag and the
     * platform flag always change together.
     */
    var onlyFirbaseEvent = false
      set(value) {
        EwEventSDK.FIREBASE.onlyThisPlatform = value
        field = value
      }

    var onlyUmengEvent = false
      set(value) {
        EwEventSDK.UMENG.onlyThisPlatform = value
        field = value
      }

    var onlyYiFanEvent = false
      set(value) {
        EwEventSDK.YIFAN.onlyThisPlatform = value
        field = value
      }
  }

  override fun setLogEnabled(enable: Boolean) {
    if (enableYiFan) {
      YFDataAgent.setLogSwitch(enable)
    }
    if (enableUmeng) {
      UMConfigure.setLogEnabled(enable)
    }
  }

  override fun setUserProperty(context: Context, propertyName: String, propertyValue: Any) {
    val valueStr = propertyValue.toString()
    // Storage is rewritten only when the string form changes, but the base class is called every
    // time.
    if (valueStr != propertiesMap[propertyName]) {
      propertiesMap[propertyName] = valueStr
      propertiesJson.put(propertyName, valueStr)
      AnalyticsSharedPreferencesUtil.setSharePreferValue(context, "properties_map", propertiesJson.toString())
    }
    super.setUserProperty(context, propertyName, propertyValue)
  }
}
