/*
 * Builder wires the provider and listener, then create() inflates the layout and reads the app id.
 * Submitting checks the name and number locally, then either accepts at once or runs the online
 * check on a background thread and posts its verdict back to the main thread. Every success goes
 * through onAuthSuccess, which stores mode, birthday and sex, refreshes PolicyStateObj, starts the
 * health-tip timer, notifies the listener and dismisses.
 */
package com.ixtafen.policy.dialog

import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnPolicySupervisionDialogClickListener
import com.ixtafen.policy.interf.OnlineAuthControlProvider
import com.ixtafen.policy.log.PolicyLog
import com.ixtafen.policy.state.PolicySpState
import com.ixtafen.policy.util.DebugSwitch
import com.ixtafen.policy.util.EwAuthUtil
import com.ixtafen.policy.util.LocalAuth
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.SharedPreferencesUtil
import com.ixtafen.policy.util.ToastUtil
import java.net.URLEncoder
import java.util.Locale

/**
 * Real-name authentication: the player gives a name and an ID-card number, checked locally and,
 * when the app has an ixtafen_app_id, online.
 */
class RealNameAuthDialog private constructor(context: Context) : Dialog(context, R.style.PolicyDialog), View.OnClickListener {
    private var listener: OnPolicySupervisionDialogClickListener? = null
    private var provider: OnlineAuthControlProvider? = null
    private var appId: String? = null

    /**
     * Runs from Builder.create, after the setters and before show; appId is read once here.
     */
    private fun beforeCreate() {
        setContentView(R.layout.ew_policy_dialog_real_name_auth)
        findViewById<View>(R.id.ew_policy_auth_submit)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_exit)?.setOnClickListener(this)
        findViewById<View>(R.id.ew_policy_health_system)?.setOnClickListener(this)
        // Only the buttons close it: outside taps and keys are ignored.
        setCanceledOnTouchOutside(false)
        setOnKeyListener { _, _, _ -> true }
        appId = EwAuthUtil.getEwAppId(context)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ew_policy_auth_submit -> submit(v)
            // Only the confirm dialog's own exit button reports onExit and closes this dialog;
            // other buttons there leave it open.
            R.id.ew_policy_exit -> ExitConfirmDialog.Builder(context)
                .setOnClickListener {
                    if (it?.id == R.id.ew_policy_exit) {
                        listener?.onExit()
                        dismiss()
                    }
                }
                .create()
                .show()
            R.id.ew_policy_health_system -> HealthSystemDialog.Builder(context).create().show()
        }
    }

    /** With the debug switch debug.ewpolicy.skipAuth on, the auth ends as skipped without asking. */
    override fun show() {
        // The skip path never displays the dialog, so the listener's onAuthSuccess fires
        // synchronously inside show.
        if (DebugSwitch.SkipAuth) onAuthSuccess(EwPolicySDK.AuthMode.SkippedAuth, null) else super.show()
    }

    private fun submit(button: View) {
        val name = findViewById<TextView>(R.id.ew_policy_real_name).text.toString().trim()
        // Upper-cased with Locale.ROOT so a typed lowercase x still passes isIdCardNo.
        val idCardNo = findViewById<TextView>(R.id.ew_policy_id_card_no).text.toString().trim().uppercase(Locale.ROOT)
        if (name.isEmpty()) {
            ToastUtil.showShortToast(context, R.string.ew_policy_real_name_hint)
            return
        }
        if (!LocalAuth.isIdCardNo(idCardNo)) {
            ToastUtil.showShortToast(context, R.string.ew_policy_auth_id_invalid)
            return
        }
        val appId = this.appId
        // Online unless the provider answers false: with no provider set, an app id alone sends
        // the number online.
        if (appId == null || provider?.isOnlineAuthEnable() == false) {
            onAuthSuccess(EwPolicySDK.AuthMode.LocalIDCardNoAuth, idCardNo)
            return
        }
        // Disabled to block repeat submits while the request runs; re-enabled on the main thread
        // whatever the outcome.
        button.isEnabled = false
        Thread {
            // A token first, then the ID service, which answers {"data":{"pass":true|false}}.
            val result = EwAuthUtil.gainAccessToken(appId)?.takeIf { it.isNotEmpty() }?.let { token ->
                EwAuthUtil.getIdCardVerify(
                    System.getProperty("ewpolicy.auth.verify.url", "https://api.auth-service.example/idcard/verify"),
                    idCardNo, URLEncoder.encode(name, "UTF-8"), token
                )
            }
            // Views, toasts and the dialog callbacks need the main thread, so the verdict is
            // posted back.
            Handler(Looper.getMainLooper()).post {
                button.isEnabled = true
                // Only a JSON boolean decides: true succeeds, false is a mismatch, and a failed
                // token, failed request or any other value shows the generic failure toast.
                when (result?.optJSONObject("data")?.opt("pass")) {
                    true -> onAuthSuccess(EwPolicySDK.AuthMode.DatabaseCompareAuth, idCardNo)
                    false -> ToastUtil.showShortToast(context, R.string.ew_policy_auth_mismatch)
                    else -> ToastUtil.showShortToast(context, R.string.ew_policy_auth_failed)
                }
            }
        }.start()
    }

    /** A null idCardNo (a skipped auth) stores birthday 0 and no valid sex: the player counts as adult. */
    private fun onAuthSuccess(authMode: EwPolicySDK.AuthMode, idCardNo: String?) {
        // Persisted with apply, which writes asynchronously; PolicyStateObj is set right after so
        // in-memory readers see the mode at once.
        SharedPreferencesUtil.getSharePrefer(context).edit()
            .putInt("auth_state", authMode._value)
            .putLong("user_birthday", idCardNo?.let { LocalAuth.getBirthday(it) } ?: 0L)
            .putBoolean("user_sex", idCardNo != null && LocalAuth.isGirl(idCardNo))
            .apply()
        PolicyStateObj.authState = authMode
        if (idCardNo != null) {
            // Flag 4: the stored user_sex is valid (EwPolicySDK.isGirl).
            val state = PolicySpState(context, "policy_state")
            state.addState(4L)
            // Copies the stored flags into the shared snapshot so its hasState sees flag 4 without
            // rereading preferences.
            PolicyStateObj.state.update(state)
        }
        PolicyLog.info("realNameAuth", authMode)
        // The player's age is known only now: a school-age player gets the game-time timer.
        EwPolicySDK.createHealthTipTimer(context)
        // The listener gets only the mode; birthday and sex are already in preferences for it to
        // read.
        listener?.onAuthSuccess(authMode)
        dismiss()
    }

    class Builder(context: Context) {
        /**
         * One dialog per Builder: every setter acts on this instance and create returns it.
         */
        private val dialog = RealNameAuthDialog(context)

        fun setProvider(provider: OnlineAuthControlProvider) = this.also {
            dialog.provider = provider
        }

        fun setListener(listener: OnPolicySupervisionDialogClickListener) = this.also {
            dialog.listener = listener
        }

        /**
         * Kept for old callers: the channel no longer changes the dialog (see EwPolicySDK.setChannel).
         */
        @Suppress("UNUSED_PARAMETER")
        fun setChannel(channel: String?) = this

        @Throws(PackageManager.NameNotFoundException::class)
        fun create(): RealNameAuthDialog {
            dialog.beforeCreate()
            return dialog
        }
    }
}
