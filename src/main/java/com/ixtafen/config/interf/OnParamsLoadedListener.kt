/*
 * Implemented by callers that must wait until remote parameters are available.
 */
package com.ixtafen.config.interf

/**
 * 远程参数加载完成回调
 */
interface OnParamsLoadedListener {
    fun onParamsLoaded()
}
