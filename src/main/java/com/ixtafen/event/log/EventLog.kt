/*
 * Logger for the event module; system property "debug.ewanalytics.event.log" sets its switch.
 */
package com.ixtafen.event.log

import com.ixtafen.remote_config.log.ILog

/**
 * EwEvent日志工具
 */
internal object EventLog: ILog() {
  /**
   * 日志的tag
   */
  var TAG = "EwAnalyticsLog-Event"

  init {
    systemLogSwitch = getSystemProperty("debug.ewanalytics.event.log")
  }

  override val tag: String
    get() = TAG
}
