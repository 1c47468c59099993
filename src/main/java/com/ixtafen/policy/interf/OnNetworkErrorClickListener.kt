/*
 * Two callbacks for a network-error prompt: dismissing it, or opening settings.
 */
package com.ixtafen.policy.interf

interface OnNetworkErrorClickListener {
    fun onClickIKnow()

    fun onGotoSetting()
}
