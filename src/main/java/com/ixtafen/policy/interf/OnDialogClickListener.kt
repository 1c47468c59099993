/*
 * Lets a dialog delegate a click and stay open by returning false.
 */
package com.ixtafen.policy.interf

import android.view.View

interface OnDialogClickListener {
    /**
     * @return true closes the dialog
     */
    fun onClick(v: View?): Boolean
}
