/*
 * Shows a modal notice whose HTML message is filled in with an age value. It is built through the
 * nested Builder, which sets the age and a dismiss listener before the layout is inflated.
 * create() must run before show(), because beforeCreate inflates the view and wires both buttons
 * to dismiss. It also blocks outside-touch and key dismissal and formats the message. Every show
 * logs a popup event before the window appears.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.R

/**
 * 学龄提示弹窗
 * @param context Context
 */
class SchoolAgeDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {

    /**
     * Read once in beforeCreate, so changing it after create() does not update the message text.
     */
    private var age = 8

    class Builder(context: Context) {
        /**
         * One Builder owns one dialog, so calling create() or show() again reruns beforeCreate on
         * that same instance.
         */
        private val dialog = SchoolAgeDialog(context)

        fun setAge(age: Int): Builder {
            dialog.age = age
            return this
        }

        fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener): Builder {
            dialog.setOnDismissListener(onDismissListener)
            return this
        }

        fun create(): SchoolAgeDialog {
            dialog.beforeCreate()
            return dialog
        }

        fun show() {
            create().show()
        }
    }

    private fun beforeCreate() {
        setContentView(R.layout.ew_policy_dialog_school_age)
        // Both views, when present in the layout, route to onClick, which only dismisses.
        findViewById<View>(R.id.ew_policy_i_know)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_close)?.setOnClickListener(this)
        setCanceledOnTouchOutside(false)
        // 屏蔽返回键等按键
        setOnKeyListener { _, _, _ -> true }

        findViewById<TextView>(R.id.ew_policy_school_age_msg).apply {
            // Makes links inside the parsed HTML respond to taps.
            movementMethod = LinkMovementMethod.getInstance()
            // The age is a format argument to the string resource, so the HTML is parsed after
            // substitution, e.g. age 12 fills the resource's placeholder with 12.
            text = fromHtml(this@SchoolAgeDialog.context.resources.getString(R.string.ew_policy_school_age_msg, age))
        }
    }

    private fun fromHtml(html: String): CharSequence {
        // API 24 and later take the flag overload, and older versions have only the deprecated
        // single-argument form.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
        }
    }

    override fun onClick(v: View?) {
        dismiss()
    }

    override fun show() {
        // Logged with popup_id schoolAge on each show, including shows through Builder.show.
        EwEventSDK.YIFAN.logEvent(context, "popup_window", mapOf("popup_id" to "schoolAge"))
        super.show()
    }
}
