/*
 * Builds the HTML for a privacy policy or terms page. It reads one of four raw templates and
 * replaces the account, brief-name, color and email placeholders in it. The account fields decide
 * between the Chinese-region and the other templates, and the type decides between policy and
 * terms. Call create() only after an account has been set, or it throws.
 */
package com.ixtafen.policy.builder

import android.content.Context
import androidx.annotation.IntDef
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.R
import com.ixtafen.policy.exception.EwPolicyException
import com.ixtafen.policy.util.PolicyColorUtil
import com.ixtafen.policy.util.PolicyFileUtil

/**
 * Callers obtain instances through EwPolicySDK.createPolicyContent.
 */
class PolicyContentBuilder internal constructor(private val context: Context) {

    private var account: EwPolicySDK.PolicyAccount? = null

    private var customAccount: String? = null
    private var customAccountBrief: String? = null
    private var email: String? = null

    private var textColor = 0x3D3D3D
    /**
     * -1 is 0xFFFFFFFF, which is opaque white.
     */
    private var bgColor = -1
    @ContentType
    private var type = PRIVACY_POLICY

    fun setPolicyAccount(account: EwPolicySDK.PolicyAccount) = apply {
        this.account = account
    }

    /**
     * The predefined account is not cleared here, but create() gives the custom account precedence
     * over it.
     */
    fun setCustomPolicyAccount(account: String, email: String) = apply {
        customAccount = account
        this.email = email
    }

    /**
     * 中文区可设置account和简称account（替换[ixtafen]和[ew_brief]的内容）
     */
    fun setCustomCNPolicyAccount(account: String, email: String, briefAccount: String) = apply {
        // The brief name is stored first and survives a later call to setCustomPolicyAccount,
        // which does not reset it.
        this.customAccountBrief = briefAccount
        setCustomPolicyAccount(account, email)
    }

    fun setTextColor(colorValue: Int) = apply {
        textColor = colorValue
    }

    fun setBackgroundColor(colorValue: Int) = apply {
        bgColor = colorValue
    }

    fun setContentType(@ContentType type: Int) = apply {
        this.type = type
    }

    fun create(): String {
        var fileString: String
        val account = this.account
        // A custom account overrides account.accountName. With neither set, create() throws
        // EwPolicyException.
        val customAccount = this.customAccount ?: (account?.accountName
            ?: throw EwPolicyException("未配置PolicyAccount或CustomPolicyAccount属性，以便设置隐私条款的账户主体"))
        // Without a custom brief name, the predefined account's briefName is used. A null result
        // selects the non-Chinese templates.
        val customAccountBrief = this.customAccountBrief ?: account?.briefName
        // Template choice: a brief name with privacy gives cn_policy, a brief name with any other
        // type gives cn_terms, no brief name with privacy gives gp_policy, and everything else
        // gives gp_terms.
        fileString = when {
            customAccountBrief != null && type == PRIVACY_POLICY -> {
                // If the raw file cannot be read, orEmpty turns the null into an empty string, so
                // create() returns an empty page instead of failing.
                PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_policy).orEmpty()
                        .replace("[ixtafen]", customAccount)
                        .replace("[ew_brief]", customAccountBrief)
            }
            customAccountBrief != null -> {
                PolicyFileUtil.readRawFile(context, R.raw.ew_policy_cn_terms).orEmpty()
                        .replace("[ixtafen]", customAccount)
                        .replace("[ew_brief]", customAccountBrief)
            }
            type == PRIVACY_POLICY -> {
                PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_policy).orEmpty()
                        .replace("[ixtafen]", customAccount)
            }
            else -> {
                PolicyFileUtil.readRawFile(context, R.raw.ew_policy_gp_terms).orEmpty()
                        .replace("[ixtafen]", customAccount)
            }
        }

        // The color placeholders are replaced in all four templates after the account
        // substitution.
        fileString = fileString
            .replace("[ewForeColor]", PolicyColorUtil.transferColor(textColor))
            .replace("[ewBgColor]", PolicyColorUtil.transferColor(bgColor))
        // Only the custom-account setters store an email. With a predefined account, the
        // template's built-in contact address stays in the page.
        email?.let {
            fileString = fileString.replace("Privacy@ixtafen.cc", it)
        }
        return fileString
    }


    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(PRIVACY_POLICY, TERMS_OF_SERVICE)
    annotation class ContentType

    companion object {
        const val PRIVACY_POLICY = 1
        const val TERMS_OF_SERVICE = 2
    }
}
