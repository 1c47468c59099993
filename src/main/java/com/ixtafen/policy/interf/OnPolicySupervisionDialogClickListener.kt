/*
 * Outcomes of RealNameAuthDialog; each is reported just before that dialog dismisses itself.
 */
package com.ixtafen.policy.interf

import com.ixtafen.policy.EwPolicySDK

interface OnPolicySupervisionDialogClickListener {
    /**
     * The player passed real-name authentication by authMode.
     */
    fun onAuthSuccess(authMode: EwPolicySDK.AuthMode)

    /**
     * The player confirmed leaving the game.
     */
    fun onExit()
}
