/*
 * Covers account creation. Each flow starts at the welcome screen and accepts consent once its
 * policy has loaded. It then moves screen by screen, following the activity each one starts. The
 * first test ends with a backend account holding the typed values and the saved country. The
 * second checks that a taken email or mismatched passwords show an error dialog and start nothing.
 * The third opens the policy and terms pages and checks that the web view gets the server's base64
 * text unchanged.
 */
package com.philips.src.nightbalance.registration

import android.webkit.WebView
import androidx.appcompat.widget.SwitchCompat
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.message
import com.philips.src.nightbalance.type
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Account

/** Create account, and the policy and terms texts. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest : AppTest() {
    /**
     * Saved before each test; the created account is expected to carry this country's name.
     */
    @Before
    fun country() = storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))

    private fun consentAccepted(): ConsentActivity {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.click(R.id.createAccountButton)
        val consent = follow(welcome, ConsentActivity::class.java)
        // Accept is pressed only after the policy has been fetched.
        waitFor("privacy policy") { consent.consentController.isPolicyFetched() }
        consent.findViewById<SwitchCompat>(R.id.privacyRationaleSwitch).isChecked = true
        consent.findViewById<SwitchCompat>(R.id.termsRationaleSwitch).isChecked = true
        consent.click(R.id.acceptButton)
        return consent
    }

    /**
     * Passes consent and the age confirmation to reach the email screen.
     */
    private fun emailScreen(): EmailAddressActivity {
        val age = follow(consentAccepted(), AgeConsentActivity::class.java)
        age.findViewById<SwitchCompat>(R.id.ageConsentSwitch).isChecked = true
        age.click(R.id.confirmButton)
        return follow(age, EmailAddressActivity::class.java)
    }

    @Test
    fun createAccountThroughTheRegistrationScreens() {
        val email = emailScreen()
        email.type(R.id.input_email, "new@example.com")
        email.type(R.id.input_email_confirm, "new@example.com")
        email.click(R.id.confirmButton)
        // The email is checked with the backend before the password screen starts, hence the wait.
        waitFor("password screen") { shadowOf(email).peekNextStartedActivity() != null }
        val password = follow(email, PasswordActivity::class.java)
        password.type(R.id.input_password, "Secret12!")
        password.type(R.id.input_password_confirm, "Secret12!")
        password.click(R.id.confirmButton)
        val name = follow(password, NameAndSurnameActivity::class.java)
        // The first name has spaces around it, and the account is expected to store it trimmed.
        name.type(R.id.input_name, " Ann ")
        name.type(R.id.input_surname, "Lee")
        name.click(R.id.confirmButton)
        waitFor("account created") { shadowOf(name).peekNextStartedActivity() != null }
        val created = follow(name, AccountCreatedActivity::class.java)
        created.click(R.id.continueButton)
        follow(created, WelcomeActivity::class.java)

        val account = backend.account("new@example.com")!!
        assertEquals("Secret12!", account.password)
        assertEquals("Ann" to "Lee", account.firstName to account.lastName)
        assertEquals("Austria", account.country)
        assertNotNull(account.consentApprovalTime)
    }

    @Test
    fun takenEmailIsRefusedAndMismatchingPasswordsStayOnTheScreen() {
        // An existing account with this username makes the first email attempt fail.
        backend.data.accounts += Account().apply { username = "taken@example.com"; password = "Secret12!" }
        val email = emailScreen()
        email.type(R.id.input_email, "taken@example.com")
        email.type(R.id.input_email_confirm, "taken@example.com")
        email.click(R.id.confirmButton)
        waitFor("taken dialog") { latestDialog() != null }
        assertEquals(email.getString(R.string.EmailError1), latestDialog()!!.message)
        // nextStartedActivity removes what it returns, and null here means nothing was started.
        assertNull(shadowOf(email).nextStartedActivity)

        email.type(R.id.input_email, "free@example.com")
        email.type(R.id.input_email_confirm, "free@example.com")
        email.click(R.id.confirmButton)
        waitFor("password screen") { shadowOf(email).peekNextStartedActivity() != null }
        val password = follow(email, PasswordActivity::class.java)
        password.type(R.id.input_password, "Secret12!")
        // The passwords differ in one character, and the error dialog is asserted straight after
        // the click with no wait.
        password.type(R.id.input_password_confirm, "Secret12?")
        password.click(R.id.confirmButton)
        assertEquals(password.getString(R.string.PasswordError1), latestDialog()!!.message)
        assertNull(shadowOf(password).nextStartedActivity)
    }

    @Test
    fun policyAndTermsOpenTheServerTexts() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.click(R.id.createAccountButton)
        val consent = follow(welcome, ConsentActivity::class.java)
        waitFor("privacy policy") { consent.consentController.isPolicyFetched() }
        val policy = backend.data.privacyPolicy
        // Each button is checked in turn against the policy's privacy and agreement fields.
        for ((button, text) in listOf(R.id.policyButton to policy.privacy, R.id.termsButton to policy.agreement)) {
            consent.click(button)
            val page = follow(consent, ConsentContentActivity::class.java)
            val web = shadowOf(page.findViewById<WebView>(R.id.webView))
            // The field is passed through as loaded data with base64 encoding and must decode to
            // an HTML document.
            assertEquals(text, web.lastLoadData.data)
            assertEquals("base64", web.lastLoadData.encoding)
            assert(String(Base64.getDecoder().decode(text)).startsWith("<html>"))
        }
    }
}
