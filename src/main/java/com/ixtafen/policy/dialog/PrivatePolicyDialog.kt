/*
 * Builds and shows a modal privacy-policy dialog whose layout, message text and checkbox depend on
 * the publish area, and whose disagree button can be restyled or resolved from a remote config
 * value. The nested Builder creates the dialog eagerly, so its setters only change dialog fields,
 * and create() must run after them because beforeCreate() reads those fields to inflate the
 * layout. Clicks on either button go to one listener owned by the Builder, which asks canAccept()
 * before accepting and picks a disagree action before exiting, toasting or opening the exit
 * confirmation. When the read checkbox is unchecked, canAccept() schedules Handler messages that
 * handleMessage() turns into a blinking highlight behind the checkbox.
 */
package com.ixtafen.policy.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixtafen.config.EwConfigSDK
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.interf.OnDialogClickListener
import com.ixtafen.policy.interf.OnPrivatePolicyClickListener
import com.ixtafen.policy.state.PolicySpState
import com.ixtafen.policy.util.PolicyStateObj
import com.ixtafen.policy.util.SafeURLSpan
import com.ixtafen.policy.util.ToastUtil

/**
 * The dialog acts as its own Handler.Callback so that delayed messages from canAccept() arrive in
 * handleMessage() on the main looper.
 */
class PrivatePolicyDialog: Dialog, Handler.Callback {

    /**
     * Set by the Builder's init block, which runs before beforeCreate() attaches it to both
     * buttons; if that order changed, the buttons would get a null listener.
     */
    private var listener: View.OnClickListener? = null
    private var checkBg: View? = null
    /**
     * Created lazily on the first blocked accept and reused for every later one.
     */
    private var animator: ObjectAnimator? = null
    private var handler: Handler? = null
    /**
     * Time of the last "please check the box" toast, so repeated blocked taps show at most one
     * toast per 2000 ms.
     */
    private var lastToast = 0L
    @EwPolicySDK.PublishArea
    private var publishArea: Int = EwPolicySDK.publishArea
    private var disagreeState = EwPolicySDK.DisagreeState.OnLineCtrl

    /**
     * True means no checkbox is required; only setReadCheckBoxVisible() sets it to false, and
     * beforeCreate() resets it outside mainland China.
     */
    private var checked = true

    private constructor(context: Context): super(context, R.style.PolicyDialog)

    /**
     * Reads publishArea, checked and disagreeState, so every Builder setter must be called before
     * this runs. The checkbox, its text and its highlight are only wired when checked is still
     * false here.
     */
    private fun beforeCreate() {
        if (publishArea != EwPolicySDK.CN_CHINA) {
            checked = true
        }
        val layoutId = if (publishArea == EwPolicySDK.CN_CHINA) R.layout.ew_policy_dialog_private_policy else R.layout.ew_policy_dialog_private_policy_gp
        val strId = if (publishArea == EwPolicySDK.CN_CHINA) R.string.ew_policy_private_policy_msg else R.string.ew_policy_pp_footer
        setContentView(layoutId)
        val btnAccept = findViewById<View>(R.id.ew_policy_accept)
        val btnExit = findViewById<View>(R.id.ew_policy_disagree)

        btnAccept?.setOnClickListener(listener)
        btnExit?.setOnClickListener(listener)

        setCanceledOnTouchOutside(false) // 禁止点击外部隐藏
        // The listener returns true for every key, so all key events are consumed, not only back.
        setOnKeyListener { _, _, _ ->  true } // 禁用返回键

        val tvInfo = findViewById<TextView>(R.id.ew_policy_private_policy_msg)
        tvInfo?.apply {
            movementMethod = LinkMovementMethod.getInstance()
            text = (this@PrivatePolicyDialog.context.resources.getString(strId).replace("ew://dialog-host.example".toRegex(), "ew://" + this@PrivatePolicyDialog.context.packageName).fromHtml() as SpannableStringBuilder).apply {
                val spans = getSpans(0, length, URLSpan::class.java)
                spans.forEach {span ->
                    if (span != null) {
                            replaceSafeSpan(this, span)
                    }
                }
            }
        }

        if (!checked) {
            (btnAccept?.parent as? ConstraintLayout)?.apply {
                (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // The accept row's container is moved up to make room for the checkbox, for
                    // example a 60 px top margin becomes 20 px.
                    topMargin /= 3
                    layoutParams = this
                }
            }
            findViewById<TextView>(R.id.ew_policy_check_text)?.apply {
                movementMethod = LinkMovementMethod.getInstance()
                text = (this@PrivatePolicyDialog.context.resources.getString(R.string.ew_policy_private_policy_checkbox_text).replace("ew://dialog-host.example".toRegex(), "ew://" + this@PrivatePolicyDialog.context.packageName).fromHtml() as SpannableStringBuilder).apply {
                    val spans = getSpans(0, length, URLSpan::class.java)
                    spans.forEach {span ->
                        if (span != null) {
                            replaceSafeSpan(this, span)
                        }
                    }
                }
            }
            findViewById<View>(R.id.ew_policy_check)?.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // The view's selected state is the checkbox value. When it becomes checked,
                    // pending blink messages and any running blink are stopped.
                    it.isSelected = !it.isSelected
                    checked = it.isSelected
                    if (checked) {
                        handler?.removeMessages(0)
                        if (animator?.isRunning == true) {
                            animator?.cancel()
                        }
                    }
                }
            }
            checkBg = findViewById<View>(R.id.ew_policy_check_bg)?.apply {
                visibility = View.INVISIBLE
            }
            // Clears pending blink messages so none fire after the dialog is gone.
            setOnDismissListener {
                handler?.removeMessages(0)
                if (animator?.isRunning == true) {
                    animator?.cancel()
                }
            }
        }

        if (btnAccept != null && btnExit != null) {
            updateDisagreeState(btnAccept, btnExit, disagreeState)
        }
    }

    /**
     * Returns true at once when checked. Otherwise it shows a throttled toast, builds the blink
     * animator if needed and returns false. The animator has seven alpha keyframes over 1300 ms,
     * which gives three blinks of about 433 ms each. The messages queued at 1500 ms and 4300 ms
     * start it twice, roughly from 1.5 s to 2.8 s and from 4.3 s to 5.6 s, unless checking the box
     * clears them first.
     */
    private fun canAccept(): Boolean {
        if (!checked) {
            val now = System.currentTimeMillis()
            if ((now - lastToast) > 2000) {
                ToastUtil.showShortToast(context, R.string.ew_policy_private_policy_checkbox_toast)
                lastToast = now
            }
            // Without the highlight view there is nothing to animate, but the accept is still
            // refused.
            val checkBg = this.checkBg ?: return false
            var animator = this.animator
            if (animator == null) {
                animator = ObjectAnimator.ofFloat(checkBg, "alpha", 0f, 1f, 0f, 1f, 0f, 1f, 0f).apply {
                    duration = 1300
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator?) {
                        }

                        override fun onAnimationEnd(animation: Animator?) {
                            checkBg.visibility = View.INVISIBLE
                        }

                        override fun onAnimationCancel(animation: Animator?) {
                            checkBg.visibility = View.INVISIBLE
                        }

                        override fun onAnimationStart(animation: Animator?) {
                            checkBg.alpha = 0f
                            checkBg.visibility = View.VISIBLE
                        }

                    })
                }
            }
            // A blink that is still running is cancelled so the next one starts from zero alpha.
            if (animator.isRunning) {
                animator.cancel()
            }
            val handler = this.handler ?: Handler(Looper.getMainLooper(), this).also {
                this.handler = it
            }
            this.animator = animator
            handler.sendEmptyMessageDelayed(0, 1500)
            handler.sendEmptyMessageDelayed(0, 4300)
            return false
        }
        return true
    }

    /**
     * Uses the legacy HTML mode on API 24 and later and the deprecated one-argument overload below
     * it.
     */
    private fun String.fromHtml(): CharSequence {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(this)
        }
    }

    /**
     * The new span is set before the old one is removed, so the text is never without a link over
     * that range, and the original span flags are kept.
     */
    private fun replaceSafeSpan(spanBuilder: SpannableStringBuilder, span: URLSpan) {
        val start = spanBuilder.getSpanStart(span)
        val end = spanBuilder.getSpanEnd(span)
        val flags = spanBuilder.getSpanFlags(span)
        spanBuilder.setSpan(SafeURLSpan(span.url), start, end, flags)
        spanBuilder.removeSpan(span)
    }

    /**
     * OnLineCtrl is resolved from the remote integer "ew_policy_disagree_state", which defaults to
     * OnBottom's number. The first other state with a matching No_ is used, and an unknown number
     * falls back to OnLeft.
     */
    private fun updateDisagreeState(acceptBtn: View, disagreeBtn: View, state: EwPolicySDK.DisagreeState) {
        var realState = state
        if (realState == EwPolicySDK.DisagreeState.OnLineCtrl) {
            realState = EwConfigSDK.UMENG.getIntValue("ew_policy_disagree_state", EwPolicySDK.DisagreeState.OnBottom.No_).let { remoteState ->
                EwPolicySDK.DisagreeState.values().find { it.No_ == remoteState && it != EwPolicySDK.DisagreeState.OnLineCtrl } ?: EwPolicySDK.DisagreeState.OnLeft
            }
        }
        // Invisible hides the disagree button. OnLeft rebuilds the row as a chain with disagree
        // left and accept right at a 1:2 width ratio. Any other state keeps the layout from XML.
        when (realState) {
            EwPolicySDK.DisagreeState.Invisible -> {
                disagreeBtn.visibility = View.GONE
            }
            EwPolicySDK.DisagreeState.OnLeft -> {
                val acceptLayoutParams = acceptBtn.layoutParams as ConstraintLayout.LayoutParams
                val disagreeLayoutParams = disagreeBtn.layoutParams as ConstraintLayout.LayoutParams
                acceptLayoutParams.setMargins(0, 0, 0, 0)
                acceptLayoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
                acceptLayoutParams.leftToRight = R.id.ew_policy_disagree
                acceptLayoutParams.horizontalWeight = 2f
                acceptBtn.layoutParams = acceptLayoutParams
                disagreeLayoutParams.width = 0
                disagreeLayoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                // 0 is ConstraintLayout's parent id, so the disagree button is pinned to the top
                // of its container.
                disagreeLayoutParams.topToTop = 0
                disagreeLayoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
                disagreeLayoutParams.rightToLeft = R.id.ew_policy_accept
                disagreeLayoutParams.horizontalWeight = 1f
                disagreeLayoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
                // A 12 dp gap before the accept button, for example 33 px at density 2.75.
                disagreeLayoutParams.setMargins(0, 0, (12 * context.resources.displayMetrics.density).toInt(), 0)
                disagreeBtn.layoutParams = disagreeLayoutParams
                disagreeBtn.setBackgroundResource(R.drawable.ew_policy_btn_cancel)
            }
            else -> {
            }
        }
    }

    /**
     * Each queued message starts the blink if it is not already running, and a message that
     * arrives mid-blink is dropped. Returning true marks the message handled.
     */
    override fun handleMessage(msg: Message): Boolean {
        val animator = this.animator
        if (animator != null && !animator.isRunning) {
            animator.start()
        }
        return true
    }

    class Builder(private val context: Context) {
        /**
         * One dialog per Builder, so every setter and every show() call works on the same
         * instance.
         */
        private val dialog = PrivatePolicyDialog(context)
        private val state = PolicySpState(context, "policy_state")
        private var listener: OnPrivatePolicyClickListener? = null
        private var lastClickTime = 0L
        private var disagreeAction: EwPolicySDK.DisagreeAction = EwPolicySDK.DisagreeAction.OnLineCtrl

        init {
            dialog.listener = View.OnClickListener { view ->
                when (view?.id) {
                    R.id.ew_policy_accept -> {
                        // A refused accept logs "privacy_confirm_invalid" and returns before the
                        // dismiss at the end, so the dialog stays open.
                        if (dialog.canAccept()){
                            EwEventSDK.YIFAN.logEvent(context,"button_click", mapOf(
                                "button_id" to "privacy_confirm"
                            ))
                            // Records state flag 1 and publishes the updated state before the
                            // accept callback runs.
                            state.addState(1L)
                            PolicyStateObj.state.update(state)
                            listener?.onAccept()
                        }else{
                            EwEventSDK.YIFAN.logEvent(context,"button_click", mapOf(
                                "button_id" to "privacy_confirm_invalid"
                            ))
                            return@OnClickListener
                        }
                    }
                    R.id.ew_policy_disagree -> {
                        // OnLineCtrl is resolved from "ew_policy_disagree_action" in the same way
                        // as the disagree state, with ShowDialog as both the default and the
                        // fallback.
                        var realAction = if (disagreeAction == EwPolicySDK.DisagreeAction.OnLineCtrl) {
                            EwConfigSDK.UMENG.getIntValue("ew_policy_disagree_action", EwPolicySDK.DisagreeAction.ShowDialog.No_).let { remoteAction ->
                                EwPolicySDK.DisagreeAction.values().find { it.No_ == remoteAction && it != EwPolicySDK.DisagreeAction.OnLineCtrl } ?: EwPolicySDK.DisagreeAction.ShowDialog
                            }
                        } else disagreeAction
                        // Outside mainland China a ShowToast action becomes ShowDialog.
                        realAction = if (dialog.publishArea != EwPolicySDK.CN_CHINA && realAction == EwPolicySDK.DisagreeAction.ShowToast) {
                            // 海外版不暴露此功能
                            EwPolicySDK.DisagreeAction.ShowDialog
                        } else realAction
                        when (realAction) {
                            EwPolicySDK.DisagreeAction.ShowDialog -> {
                                showExitConfirmDialog(context)
                            }
                            EwPolicySDK.DisagreeAction.Exit -> {
                                listener?.onExit()
                            }
                            EwPolicySDK.DisagreeAction.ShowToast -> {
                                val time = System.currentTimeMillis()
                                val previousClickTime = lastClickTime
                                val duration = time - previousClickTime
                                // A double-press exit. The first tap, or any tap more than 2000 ms
                                // after the recorded one, records its time and shows a tip. A tap
                                // 400 to 2000 ms later exits. A tap under 400 ms later does
                                // nothing and keeps the old time. For example, taps at 10000,
                                // 10300 and 11000 ms toast, are ignored, and then exit.
                                if (duration in 400..2000) {
                                    listener?.onExit()
                                } else {
                                    if (previousClickTime == 0L || duration > 2000) {
                                        lastClickTime = time
                                        ToastUtil.showShortToast(context, R.string.ew_policy_exit_policy_tip)
                                    }
                                    return@OnClickListener
                                }
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }
                // Reached after accept, Exit, ShowDialog and unknown ids. For ShowDialog this
                // hides the policy dialog while the confirmation is open.
                dialog.dismiss()
            }
        }

        private fun showExitConfirmDialog(context: Context) {
            val builder = ExitConfirmPolicyDialog.Builder(context)
            builder.setListener(object : OnDialogClickListener {
                override fun onClick(v: View?): Boolean {
                    when (v?.id) {
                        R.id.ew_policy_exit -> {
                            listener?.onExit()
                        }
                        // Going back re-shows the same dismissed policy dialog, with its state
                        // kept.
                        R.id.ew_policy_back -> {
                            dialog.show()
                        }
                        else -> {
                        }
                    }
                    return true
                }

            })
            // The confirmation dialog gets the same publish area as this dialog.
            builder.setPublishArea(dialog.publishArea)
            builder.create().show()
        }

        /**
         * 初始化弹窗并上报弹出事件
         */
        fun create(): PrivatePolicyDialog {
            // Inflates and wires the dialog from the fields set so far, then logs one popup_window
            // event.
            dialog.beforeCreate()
            var type = "non_first_time"
            // The type is reported as first_time only when noState runs this block; otherwise it
            // stays non_first_time.
            state.noState(8L) {
                type = "first_time"
                true
            }
            val eventMap = HashMap<String, String>().apply {
                put("popup_id", "privacy")
                put("flags",type)
            }
            EwEventSDK.YIFAN.logEvent(context,"popup_window",eventMap)

            return dialog
        }

        /**
         * 设置按钮状态
         *
         * @param state 按钮状态
         */
        fun setDisagreeState(state: EwPolicySDK.DisagreeState) = this.also {
            // Only takes effect if called before create().
            dialog.disagreeState = state
        }

        /**
         * Read when disagree is clicked, so unlike the other setters it also works after create().
         */
        fun setOnClickDisagreeAction(action: EwPolicySDK.DisagreeAction) = this.also {
            disagreeAction = action
        }

        /**
         * 监听事件
         *
         * @param listener 监听
         */
        fun setOnPrivatePolicyClickListener(listener: OnPrivatePolicyClickListener) =
                this.also {
                    this.listener = listener
                }

        @Deprecated("弃用", ReplaceWith("setPublishArea(if (EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account) EwPolicySDK.CN_CHINA else EwPolicySDK.GP_OVERSEAS)", "com.ixtafen.policy.EwPolicySDK", "com.ixtafen.policy.EwPolicySDK", "com.ixtafen.policy.EwPolicySDK"))
        fun setPolicyAccount(account: EwPolicySDK.PolicyAccount) = setPublishArea(
            if (EwPolicySDK.PolicyAccount.MAINLAND_CHINA == account) EwPolicySDK.CN_CHINA else EwPolicySDK.GP_OVERSEAS)

        fun setPublishArea(@EwPolicySDK.PublishArea publishArea: Int) = this.also {
            // Also chooses the layout and message string in beforeCreate(), so it must come before
            // create().
            dialog.publishArea = publishArea
        }

        fun setReadCheckBoxVisible() = this.also {
            // Only takes effect in mainland China, because beforeCreate() sets checked back to
            // true for other areas.
            dialog.checked = false
        }




        /**
         * 显示
         */
        fun show() {
            // Each call runs create() again, which sets the content view again and logs another
            // popup event.
            create().show()
        }
    }
}
