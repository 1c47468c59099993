/*
 * Shows a confirmation dialog with continue and exit buttons that cannot be dismissed from
 * outside. Both buttons report the click to an optional listener and then close the dialog. The
 * Builder creates the dialog as soon as it is constructed.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ixtafen.policy.R

internal class ExitConfirmDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var clickListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.ew_policy_dialog_auth_exit_confirm)
        findViewById<View>(R.id.ew_policy_continue)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Returning true consumes every key event, including Back, so only the two buttons can
        // close the dialog.
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        // The clicked view is forwarded before the dialog closes, letting the listener tell
        // continue from exit by its id.
        clickListener?.onClick(v)
        dismiss()
    }

    class Builder(context: Context) {
        /**
         * The dialog already exists at this point, so every call to create() returns this same
         * instance.
         */
        private val dialog: ExitConfirmDialog = ExitConfirmDialog(context)

        fun setOnClickListener(clickListener: View.OnClickListener): Builder {
            dialog.clickListener = clickListener
            return this
        }

        fun create(): ExitConfirmDialog {
            return dialog
        }
    }
}
