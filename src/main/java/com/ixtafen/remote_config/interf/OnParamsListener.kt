/*
 * Callbacks for a key's initial remote value, its changes with the previous value, and load
 * completion.
 */
package com.ixtafen.remote_config.interf

import com.ixtafen.remote_config.value.RemoteValue

interface OnParamsListener {
    fun onParamsInit(key: String, value: RemoteValue)
    fun onParamsChange(key: String, value: RemoteValue, oldValue: RemoteValue)
    fun onParamsLoaded()
}
