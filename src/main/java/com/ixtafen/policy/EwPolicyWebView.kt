/*
 * Renders a privacy policy or terms-of-service page inside a WebView, configured from XML
 * attributes. initStyle reads the colors, the content type and the account settings, passes them
 * to a PolicyContentBuilder, and loads the generated HTML 200 ms later. Only the constructors that
 * receive an AttributeSet reach initStyle.
 */
package com.ixtafen.policy

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import com.ixtafen.policy.builder.PolicyContentBuilder

class EwPolicyWebView: WebView {

    /**
     * This constructor never calls initStyle, so the view stays blank unless the caller loads
     * content itself.
     */
    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initStyle(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        initStyle(context, attrs, defStyleAttr)
    }

    private fun initStyle(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // With no attributes the method returns before anything is posted, so nothing is loaded.
        if (attrs == null)
            return
        val array = context.obtainStyledAttributes(attrs, R.styleable.EwPolicyWebView, defStyle, 0)

        // These fallback colors are used only when the attribute is absent from the layout.
        val foreColor = array.getColor(R.styleable.EwPolicyWebView_foreColor, 0x3D3D3D)
        val bgColor = array.getColor(R.styleable.EwPolicyWebView_bgColor, 0xFFFFFF)
        // Any value other than PRIVACY_POLICY is treated as terms of service further down, so 5
        // gives the terms page.
        val contentType = array.getInt(R.styleable.EwPolicyWebView_ewContentType, PolicyContentBuilder.PRIVACY_POLICY)
        val policyAccountNo = array.getInt(R.styleable.EwPolicyWebView_policyAccount, 0)
        // The policyAccount number is matched against PolicyAccount.No_. If nothing matches, the
        // result is null and the custom attributes decide.
        val account = EwPolicySDK.PolicyAccount.values().find { policyAccountNo == it.No_ }
        val customPolicyAccount = array.getString(R.styleable.EwPolicyWebView_customPolicyAccount)
        val customPolicyBriefAccount = array.getString(R.styleable.EwPolicyWebView_customPolicyBriefAccount)
        val customEmail = array.getString(R.styleable.EwPolicyWebView_customEmail)

        val policyContentBuilder = EwPolicySDK
                .createPolicyContent(context)
                .setTextColor(foreColor)
                .setBackgroundColor(bgColor)
                .setContentType(if (contentType == PolicyContentBuilder.PRIVACY_POLICY) PolicyContentBuilder.PRIVACY_POLICY else PolicyContentBuilder.TERMS_OF_SERVICE)
        // A predefined account wins over the custom strings. The custom path needs both the
        // account and the email to be non-empty, and adding a brief name selects the
        // Chinese-region setter. If neither branch matches, the builder has no account and
        // create() throws later, inside the posted runnable.
        when {
            account != null -> policyContentBuilder.setPolicyAccount(account)
            !customPolicyAccount.isNullOrEmpty() && !customEmail.isNullOrEmpty() ->
                if (!customPolicyBriefAccount.isNullOrEmpty()) {
                    // The isNullOrEmpty checks above guarantee these values are non-null, so the
                    // !! operators cannot fail here.
                    policyContentBuilder.setCustomCNPolicyAccount(customPolicyAccount!!, customEmail!!, customPolicyBriefAccount!!)
                } else {
                    policyContentBuilder.setCustomPolicyAccount(customPolicyAccount!!, customEmail!!)
                }
        }

        // 延迟加载页面内容
        postDelayed({
            // create() runs only when the runnable fires, so the HTML is built on the main thread
            // 200 ms after initialization.
            loadDataWithBaseURL(null, policyContentBuilder.create(), "text/html", "UTF-8", null)
        }, 200)
        // All attribute values have been copied out and the runnable holds only the builder, so
        // the TypedArray can be recycled before the delayed load.
        array.recycle()
    }
}
