/*
 * The two answers to a privacy-policy prompt: accept or leave.
 */
package com.ixtafen.policy.interf

interface OnPrivatePolicyClickListener {
    fun onAccept()

    fun onExit()
}
