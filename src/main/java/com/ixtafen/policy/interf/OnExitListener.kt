/*
 * Single callback for when the user chooses to leave.
 */
package com.ixtafen.policy.interf

interface OnExitListener {
    fun onExit()
}
