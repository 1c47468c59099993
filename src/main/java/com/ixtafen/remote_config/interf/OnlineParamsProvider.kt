/*
 * Looks up an online parameter's string value by key, or null.
 */
package com.ixtafen.remote_config.interf

interface OnlineParamsProvider {
    fun getOnlineParam(key: String): String?
}
