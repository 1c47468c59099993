/*
 * Gives ILog the policy tag and sets systemLogSwitch from the debug.ewpolicy.log property.
 */
package com.ixtafen.policy.log

import com.ixtafen.remote_config.log.ILog

object PolicyLog: ILog() {

    var TAG = "EwAnalyticsLog-Policy"

    override val tag: String
        get() = TAG

    init {
        systemLogSwitch = getSystemProperty("debug.ewpolicy.log")
    }
}
