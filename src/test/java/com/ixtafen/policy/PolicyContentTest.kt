/*
 * Checks how EwPolicySDK builds policy and terms HTML from raw templates. Placeholders for the
 * account name, the brief name and the colors are replaced with the chosen preset or custom
 * account and the chosen colors. The expected text applies the same replacements to the raw
 * template, so any other difference fails the comparison. It also covers the deprecated calls and
 * EwPolicyWebView, which reads the same choices from XML attributes.
 */
package com.ixtafen.policy

import android.app.Activity
import android.graphics.Color
import android.os.Looper
import com.ixtafen.policy.EwPolicySDK.PolicyAccount
import com.ixtafen.policy.builder.PolicyContentBuilder.Companion.PRIVACY_POLICY
import com.ixtafen.policy.builder.PolicyContentBuilder.Companion.TERMS_OF_SERVICE
import com.ixtafen.policy.exception.EwPolicyException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PolicyContentTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Reads a raw resource whole, as a String in the platform's default charset; this is the
     * reference the expected text is derived from.
     */
    private fun raw(id: Int) = context.resources.openRawResource(id).use { String(it.readBytes()) }

    @Test
    fun presetAccountsPickTheirTemplates() {
        val cn = EwPolicySDK.createPolicyContent(context)
            .setPolicyAccount(PolicyAccount.MAINLAND_CHINA)
            .setTextColor(0x112233)
            .setBackgroundColor(Color.BLACK)
            .create()
        val cnTemplate = raw(R.raw.ew_policy_cn_policy)
        // Colors become six-digit hex: 0x112233 gives "#112233", and Color.BLACK, whose alpha byte
        // is FF, gives "#000000". The alpha byte is therefore dropped.
        assertEquals(cnTemplate.replace("[ixtafen]", "示例工作室").replace("[ew_brief]", "示例")
            .replace("[ewForeColor]", "#112233").replace("[ewBgColor]", "#000000"), cn)

        val gpTerms = EwPolicySDK.createPolicyContent(context)
            .setPolicyAccount(PolicyAccount.GP_IXTAFEN)
            .setContentType(TERMS_OF_SERVICE)
            .create()
        // Without setTextColor or setBackgroundColor, the defaults #3D3D3D and #FFFFFF fill the
        // color placeholders.
        assertEquals(raw(R.raw.ew_policy_gp_terms).replace("[ixtafen]", "Brightfield")
            .replace("[ewForeColor]", "#3D3D3D").replace("[ewBgColor]", "#FFFFFF"), gpTerms)
        // A preset keeps the template's own contact address.
        assertTrue(gpTerms.contains("Privacy@ixtafen.cc"))
    }

    @Test
    fun customAccountsReplaceNameAndEmail() {
        val gp = EwPolicySDK.createPolicyContent(context)
            .setCustomPolicyAccount("Acme Games", "legal@acme.test")
            .create()
        assertTrue(gp.contains("Acme Games") && gp.contains("legal@acme.test"))
        // No "[" left means every placeholder was filled, and the template's own contact address
        // has been replaced by the custom one.
        assertFalse(gp.contains("Privacy@ixtafen.cc") || gp.contains("["))

        // A brief name selects the CN templates, and a custom account wins over a preset.
        val cnTerms = EwPolicySDK.createPolicyContent(context)
            .setPolicyAccount(PolicyAccount.GP_DRAW_APP)
            .setCustomCNPolicyAccount("甲乙科技", "legal@jy.test", "甲乙")
            .setContentType(TERMS_OF_SERVICE)
            .create()
        // Both the name and the brief name are substituted, and unlike a preset, the template's
        // contact address is swapped for the custom email.
        assertEquals(raw(R.raw.ew_policy_cn_terms).replace("[ixtafen]", "甲乙科技").replace("[ew_brief]", "甲乙")
            .replace("[ewForeColor]", "#3D3D3D").replace("[ewBgColor]", "#FFFFFF")
            .replace("Privacy@ixtafen.cc", "legal@jy.test"), cnTerms)
    }

    @Test(expected = EwPolicyException::class)
    fun noAccountThrows() {
        // A content type alone is not enough: create() needs an account.
        EwPolicySDK.createPolicyContent(context).setContentType(PRIVACY_POLICY).create()
    }

    @Suppress("DEPRECATION")
    @Test
    fun deprecatedContentCallsUseTheMainlandAccount() {
        val policy = EwPolicySDK.getPrivatePolicyContent(context)
        val terms = EwPolicySDK.getTermsOfServiceContent(context)
        // The deprecated privacy call equals a MAINLAND_CHINA privacy page with default colors.
        // The terms call uses the same account with a different template.
        assertEquals(EwPolicySDK.createPolicyContent(context).setPolicyAccount(PolicyAccount.MAINLAND_CHINA).create(), policy)
        assertTrue(terms.contains("示例工作室") && terms != policy)
    }

    @Test
    fun webViewLoadsContentFromItsAttributes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // foreColor "#FF0000" is Color.RED. No background attribute is set, so the expected page
        // uses 0xFFFFFF, the same white as the default.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.customPolicyAccount, "Acme Games")
            .addAttribute(R.attr.customEmail, "legal@acme.test")
            .addAttribute(R.attr.ewContentType, "terms_of_service")
            .addAttribute(R.attr.foreColor, "#FF0000")
            .build()
        val view = EwPolicyWebView(activity, attrs)
        // The page is posted, so it loads once the view is attached.
        activity.setContentView(view)
        // 200 ms of looper time lets the posted load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val loaded = shadowOf(view).lastLoadDataWithBaseURL
        assertEquals(EwPolicySDK.createPolicyContent(activity)
            .setCustomPolicyAccount("Acme Games", "legal@acme.test")
            .setContentType(TERMS_OF_SERVICE)
            .setTextColor(Color.RED)
            .setBackgroundColor(0xFFFFFF)
            .create(), loaded.data)
        // The page is loaded as data with MIME type text/html.
        assertEquals("text/html", loaded.mimeType)

        // A preset account is chosen by its number.
        val preset = EwPolicyWebView(activity, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.policyAccount, "gp_ixtafen").build())
        activity.setContentView(preset)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(shadowOf(preset).lastLoadDataWithBaseURL.data.contains("Brightfield"))
    }
}
