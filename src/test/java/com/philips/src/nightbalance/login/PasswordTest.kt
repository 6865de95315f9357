/*
 * Tests the password flows that start from the login screen: requesting a reset email, revealing
 * passwords as text on three screens, and changing an expired password. The backend account's
 * password changes, a new token is saved, and the main screen opens. Accounts are registered on
 * the backend before login.
 */
package com.philips.src.nightbalance.login

import android.app.Activity
import android.content.DialogInterface
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.dashboard.ChangePasswordSettingActivity
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.registration.PasswordActivity
import com.philips.src.nightbalance.title
import com.philips.src.nightbalance.views.ProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Account

/** Forgotten password and expired password, from the login screen. */
@RunWith(RobolectricTestRunner::class)
class PasswordTest : AppTest() {
    /**
     * Built lazily, after the country is saved before each test.
     */
    private val login by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }

    @Before
    fun country() = storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))

    private fun account(email: String, setUp: Account.() -> Unit = {}) =
        Account().apply { username = email; password = "Secret-123"; setUp() }.also { backend.data.accounts += it }


    /**
     * Opens the forgot-password screen from login, submits the email and waits for whichever
     * dialog comes back. Callers check its title.
     */
    private fun requestReset(email: String): ForgotPasswordActivity {
        login.findViewById<Button>(R.id.forgotPasswordButton).performClick()
        val screen = follow(login, ForgotPasswordActivity::class.java)
        screen.findViewById<EditText>(R.id.input_email).setText(email)
        screen.click(R.id.confirmButton)
        waitFor("dialog") { latestDialog() != null }
        return screen
    }

    @Test
    fun forgottenPasswordSendsTheResetEmail() {
        account("forgot@example.com")
        val screen = requestReset("forgot@example.com")
        assertEquals(screen.getString(R.string.CheckYourEmailNotificationTitle), latestDialog()?.title)
        // The reset request is the last one sent and is a POST to the password path.
        assertEquals("POST /rest/v2/password", backend.requests.last().let { "${it.method} ${it.path}" })
    }

    @Test
    fun unknownEmailShowsInvalidEmail() {
        // No account is registered for this email, so the invalid-email dialog is expected.
        val screen = requestReset("nobody@example.com")
        assertEquals(screen.getString(R.string.InvalidEmailErrorTitle), latestDialog()?.title)
    }

    @Test
    fun failedResetRequestShowsUnableToConnect() {
        // One queued 500 on the reset request makes it fail, so the unable-to-connect dialog
        // appears.
        backend.failNext("POST", "/rest/v2/password", 500)
        val screen = requestReset("forgot@example.com")
        assertEquals(screen.getString(R.string.NotificationUnableToConnectTitle), latestDialog()?.title)
    }

    @Test
    fun showButtonRevealsThePasswordsAsText() {
        // The input type every revealed field must have after the show button is tapped.
        val visible = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        // Builds the screen, taps its show button and checks each listed field; the screen's class
        // name is the assertion message, so a failure names the screen.
        fun <T : Activity> reveal(type: Class<T>, show: Int, vararg fields: Int) {
            val screen = Robolectric.buildActivity(type).setup().get()
            screen.click(show)
            fields.forEach { assertEquals(type.simpleName, visible, screen.findViewById<EditText>(it).inputType) }
        }
        reveal(PasswordExpiredActivity::class.java, R.id.showPasswordButton, R.id.input_password, R.id.input_password_confirm)
        reveal(PasswordActivity::class.java, R.id.showPasswordButton, R.id.input_password, R.id.input_password_confirm)
        // The settings screen uses different ids for the same button and fields.
        reveal(ChangePasswordSettingActivity::class.java, R.id.showButton, R.id.newPasswordInput, R.id.confirmPasswordInput)
    }

    @Test
    fun expiredPasswordIsChangedThenMainOpens() {
        // daysUntilExpiration set to 0 makes login open the expired-password screen instead of
        // main.
        val account = account("expired@example.com") { daysUntilExpiration = 0; firstLogin = false }
        login.findViewById<EditText>(R.id.input_email).setText("expired@example.com")
        login.findViewById<EditText>(R.id.input_password).setText("Secret-123")
        login.click(R.id.confirmButton)
        waitFor("expired screen") { shadowOf(login).peekNextStartedActivity() != null }
        val screen = follow(login, PasswordExpiredActivity::class.java)
        // The token saved at login is kept so the check below can show that saving the new
        // password replaces it.
        val oldToken = storage.loadToken()
        screen.findViewById<EditText>(R.id.input_password).setText("Fresh-Pass-456")
        screen.findViewById<EditText>(R.id.input_password_confirm).setText("Fresh-Pass-456")
        screen.click(R.id.saveButton)
        waitFor("saved dialog") { latestDialog()?.title == screen.getString(R.string.SavedNotificationTitle) }
        // The backend account now holds the new password.
        assertEquals("Fresh-Pass-456", account.password)
        assertNotEquals(oldToken, storage.loadToken())
        // Confirming the saved dialog moves on to the main screen.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("main") { shadowOf(screen).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
    }
}
