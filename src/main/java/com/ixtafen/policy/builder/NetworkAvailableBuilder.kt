/*
 * Checks network connectivity through PolicyHttpUtil and shows an error dialog when the device is
 * offline. A caller can supply a ready NetworkErrorDialog, a callback that configures a freshly
 * built one, or both. The setters return the builder so they can be chained before isAvailable().
 */
package com.ixtafen.policy.builder

import android.content.Context
import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.util.PolicyHttpUtil

class NetworkAvailableBuilder(private val context: Context) {

    private var dialog: NetworkErrorDialog? = null
    private var callback: ((NetworkErrorDialog.Builder) -> Unit)? = null

    /**
     * Both dialogs can appear together. The preset dialog is shown if one was set, and every
     * offline call with a callback builds and shows a new dialog.
     */
    private fun showDialog() {
        dialog?.show()
        if (callback != null) {
            val builder = NetworkErrorDialog.Builder(context)
            callback?.invoke(builder)
            val dialog = builder.create()
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    /**
     * The dialog is shown only as a side effect of a false result. The caller still receives the
     * raw connectivity state.
     */
    fun isAvailable(): Boolean {
        val networkAvailable = PolicyHttpUtil.getNetworkState(context)
        if (!networkAvailable) {
            showDialog()
        }
        return networkAvailable
    }

    fun setDialogOnUnAvailable(dialog: NetworkErrorDialog): NetworkAvailableBuilder {
        this.dialog = dialog
        return this
    }

    fun setDialogOnUnAvailable(builder: (NetworkErrorDialog.Builder)-> Unit): NetworkAvailableBuilder {
        callback = builder
        return this
    }

    companion object {
        internal var available = false
    }
}
