/*
 * Shows a modal dialog for a missing network connection, with one button that just closes it and
 * one that opens the system Settings screen. Builder creates a single dialog up front; its setters
 * store the caller's click, show and dismiss listeners on that instance. isNetworkAvailable asks
 * EwPolicySDK and shows the dialog only when the check fails. Show and dismiss events are
 * forwarded to the stored listeners and also update a companion flag shared by all instances.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnNetworkErrorClickListener

/**
 * The constructor is private, so instances come only through Builder.
 */
class NetworkErrorDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog),
    View.OnClickListener {

    private var listener: OnNetworkErrorClickListener? = null
    private var showListener: DialogInterface.OnShowListener? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null

    init {

        setContentView(R.layout.ew_policy_dialog_network_error)

        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_goto_setting)?.setOnClickListener(this)

        // These handlers are set once, and the caller's listeners are kept in fields and
        // forwarded, so Builder setters called later cannot replace the flag updates.
        setOnShowListener { di ->
            showListener?.onShow(di)
            hasShowingDialog = true
        }
        setOnDismissListener { di ->
            dismissListener?.onDismiss(di)
            hasShowingDialog = false
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_i_know -> listener?.onClickIKnow()
            R.id.ew_policy_goto_setting -> {
                EwEventSDK.YIFAN.logEvent(context, "button_click", mapOf("button_id" to "goto_setting"))
                context.startActivity(Intent(Settings.ACTION_SETTINGS))
                listener?.onGotoSetting()
            }
        }
        // This runs after every click, including ids not matched above, so any click closes the
        // dialog.
        dismiss()
    }

    override fun show() {
        // A popup event is logged on each call, before the dialog is displayed.
        EwEventSDK.YIFAN.logEvent(context, "popup_window", mapOf("popup_id" to "networkError"))
        super.show()
    }

    class Builder (context: Context) {
        /**
         * The dialog is built when the Builder is created, so every setter configures this same
         * instance and create returns it as is.
         */
        private val dialog = NetworkErrorDialog(context)

        fun setListener(listener: OnNetworkErrorClickListener): Builder {
            dialog.listener = listener
            return this
        }

        fun create(): NetworkErrorDialog {
            return dialog
        }

        /**
         * Returns true and shows nothing when the network is up; otherwise it shows the dialog and
         * returns false, so a caller can gate an action with one call.
         */
        fun isNetworkAvailable(): Boolean {
            if (EwPolicySDK.isNetworkAvailable(dialog.context)) {
                /* 网络可用 */
                return true
            }
            show()
            return false
        }

        fun show() {
            create().show()
        }

        fun setOnDismissListener(listener: DialogInterface.OnDismissListener): Builder {
            dialog.dismissListener = listener
            return this
        }

        fun setOnShowListener(listener: DialogInterface.OnShowListener): Builder {
            dialog.showListener = listener
            return this
        }
    }

    companion object {
        /**
         * Shared by every instance; whichever show or dismiss event happens last decides its
         * value.
         */
        internal var hasShowingDialog = false
    }
}
