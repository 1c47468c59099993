/*
 * Shows a fixed, non-cancelable notice dialog whose two buttons both just close it. Back is
 * swallowed, so only the buttons dismiss it. The Builder holds a single instance.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import com.ixtafen.policy.R

internal class HealthSystemDialog private constructor(context: Context): Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    init {
        setContentView(R.layout.ew_policy_dialog_health_system)
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, _, _ -> true }
    }

    override fun onClick(v: View?) {
        dismiss()
    }

    class Builder(context: Context) {
        private val dialog: HealthSystemDialog = HealthSystemDialog(context)

        fun create(): HealthSystemDialog {
            return dialog
        }
    }
}
