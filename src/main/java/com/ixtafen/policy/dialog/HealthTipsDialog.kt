/*
 * Shows a non-cancelable health-tip dialog whose buttons both trigger the exit listener and then
 * close it. Every show() call logs a popup event through EwEventSDK first. A shared companion flag
 * records that a dialog of this type has appeared.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnExitListener

internal class HealthTipsDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var listener: OnExitListener? = null

    companion object {
        var hasShowingDialog = false
    }

    init {
        setContentView(R.layout.ew_policy_dialog_health_tips)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, _, _ -> true }
        // The flag is shared by all instances and is set only after the dialog is actually
        // displayed.
        setOnShowListener { hasShowingDialog = true }
    }

    override fun onClick(v: View?) {
        // The exit callback runs before dismissal, whichever of the two buttons was pressed.
        listener?.onExit()
        dismiss()
    }

    override fun show() {
        // The event is logged on every call, before super.show(), so repeated show() calls log
        // repeatedly.
        EwEventSDK.YIFAN.logEvent(context, "popup_window", mapOf("popup_id" to "non_gametime"))
        super.show()
    }

    class Builder(context: Context) {
        private val dialog: HealthTipsDialog = HealthTipsDialog(context)

        fun setListener(listener: OnExitListener): Builder {
            dialog.listener = listener
            return this
        }

        fun create(): HealthTipsDialog {
            return dialog
        }
    }
}
