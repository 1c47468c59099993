/*
 * Holds the process-wide auth mode and a snapshot of the persisted policy flags; the snapshot
 * changes only when update is called, so it can lag the preferences.
 */
package com.ixtafen.policy.util

import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.state.PolicySpState

/**
 * In-memory copy of the policy state shared by the SDK.
 */
object PolicyStateObj {

    val state = StateFlags()

    var authState = EwPolicySDK.AuthMode.UnAuth

    class StateFlags {
        private var flags = 0L

        fun update(state: PolicySpState) {
            flags = state.value
        }

        fun hasState(flag: Long): Boolean = flags and flag == flag
    }
}
