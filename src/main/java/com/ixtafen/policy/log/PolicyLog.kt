package com.ixtafen.policy.log

import com.ixtafen.remote_config.log.ILog

object PolicyLog: ILog() {

    var TAG = "EwAnalyticsLog-Policy"

    override fun getTag(): String {
        return TAG
    }

    init {
        // System logging is on only when the debug.ewpolicy.log property reads "true" or "1".
        setSystemLogSwitch(getSystemProperty("debug.ewpolicy.log"))
    }
}
