/*
 * No-op platform: every lookup returns null, no per-key rule applies and reads have no side
 * effects.
 */
package com.ixtafen.config.platform

import com.ixtafen.remote_config.value.InnerRemoteValue
import com.ixtafen.remote_config.value.RemoteValue

internal class EmptyPlatform: Platform() {
    override val spTag: String
        get() = "empty_config_data"

    override fun afterGetValue(key: String, value: RemoteValue, firstGet: Boolean) {
    }

    override fun canChangeValue(key: String): Boolean? {
        return null
    }

    override fun get(key: String): InnerRemoteValue? {
        return null
    }
}
