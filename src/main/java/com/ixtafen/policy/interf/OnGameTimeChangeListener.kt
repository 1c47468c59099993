/*
 * Notified at each transition into or out of allowed play time.
 */
package com.ixtafen.policy.interf

interface OnGameTimeChangeListener {
    /**
     * Play time has started (true) or ended (false).
     */
    fun onGameTimeChange(isGameTime: Boolean)
}
