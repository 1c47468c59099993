/*
 * Logger for the config module; its system log switch comes from a debug system property.
 */
package com.ixtafen.config.log

import com.ixtafen.remote_config.log.ILog

internal object ConfigLog : ILog() {
    var TAG: String = "EwAnalyticsLog-Config"

    override val tag: String
        get() = TAG

    init {
        systemLogSwitch = getSystemProperty("debug.ewanalytics.config.log")
    }
}
