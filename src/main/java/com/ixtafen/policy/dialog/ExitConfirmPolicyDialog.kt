/*
 * Shows a dialog asking the user to confirm leaving the policy screen, with back and exit buttons.
 * The texts come from Chinese-region or non-Chinese string sets, chosen by publishArea.
 * publishArea starts from EwPolicySDK.publishArea and can be overridden through the Builder. The
 * listener's return value decides whether a click closes the dialog.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnDialogClickListener

class ExitConfirmPolicyDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    @EwPolicySDK.PublishArea
    private var publishArea = EwPolicySDK.publishArea
    private var clickListener: OnDialogClickListener? = null

    /**
     * Builder.create() calls this, so the layout and texts reflect whatever publishArea is set at
     * that moment.
     */
    private fun beforeCreate() {
        setContentView(R.layout.ew_policy_dialog_policy_exit_confirm)
        // CN_CHINA uses the Chinese-region strings. Any other value uses the _gp strings.
        val cn = publishArea == EwPolicySDK.CN_CHINA
        findViewById<TextView>(R.id.ew_exit_confirm_title).setText(if (cn) R.string.ew_policy_exit_policy_confirm_title else R.string.ew_policy_exit_policy_confirm_title_gp)
        findViewById<TextView>(R.id.ew_exit_confirm_desc).setText(if (cn) R.string.ew_policy_exit_policy_confirm_msg else R.string.ew_policy_exit_policy_confirm_msg_gp)
        findViewById<TextView>(R.id.ew_policy_back).setText(if (cn) R.string.ew_policy_back else R.string.ew_policy_back_gp)
        findViewById<TextView>(R.id.ew_policy_exit).setText(if (cn) R.string.ew_policy_exit_game else R.string.ew_policy_exit_game_gp)
        findViewById<View>(R.id.ew_policy_back)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // Consuming all key events blocks Back, so the dialog closes only through onClick.
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        // With no listener, or a listener that returns false, the dialog stays open and the caller
        // keeps control.
        if (clickListener?.onClick(v) == true)
            dismiss()
    }

    @Suppress("unused")
    class Builder(context: Context) {
        private val dialog: ExitConfirmPolicyDialog = ExitConfirmPolicyDialog(context)

        fun setListener(clickListener: OnDialogClickListener): Builder {
            dialog.clickListener = clickListener
            return this
        }

        /**
         * This must be called before create(), because beforeCreate picks the texts from this
         * value.
         */
        fun setPublishArea(@EwPolicySDK.PublishArea publishArea: Int): Builder {
            dialog.publishArea = publishArea
            return this
        }

        fun create(): ExitConfirmPolicyDialog {
            dialog.beforeCreate()
            return dialog
        }
    }
}
