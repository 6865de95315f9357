/*
 * Tests the login screen against the test backend. Each test registers an account with certain
 * flags, fills in email and password, and checks which screen is started, which dialog appears,
 * what is stored locally, and which requests were sent. The flags cover first login, unverified
 * email, deactivation, a forced 403 and repeated server errors.
 */
package com.philips.src.nightbalance.login

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.message
import com.philips.src.nightbalance.onboarding.OnboardingIntroActivity
import com.philips.src.nightbalance.title
import com.philips.src.nightbalance.views.ProgressButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.Account

/** Logging in from the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTest() {
    /**
     * Built lazily, so the Austria country saved before each test is already stored when the
     * screen is created.
     */
    private val screen by lazy { Robolectric.buildActivity(LoginActivity::class.java).setup().get() }
    /**
     * The clickable view is the inner Button of the ProgressButton, so its enabled state and
     * clicks are read there.
     */
    private val button get() = screen.findViewById<ProgressButton>(R.id.confirmButton).findViewById<Button>(R.id.button)

    @Before
    fun country() = storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))

    private fun account(email: String, setUp: Account.() -> Unit = {}) =
        Account().apply { username = email; password = "Secret-123"; setUp() }.also { backend.data.accounts += it }

    private fun logIn(email: String, password: String = "Secret-123") {
        screen.findViewById<EditText>(R.id.input_email).setText(email)
        screen.findViewById<EditText>(R.id.input_password).setText(password)
        button.performClick()
    }

    /**
     * peekNextStartedActivity leaves the intent in place, so started() can be called again within
     * the same test.
     */
    private fun started() = shadowOf(screen).peekNextStartedActivity()?.component?.className

    /**
     * Polls until the newest dialog shows the given title, because login replies arrive
     * asynchronously.
     */
    private fun waitForDialog(title: Int) = waitFor("dialog") { latestDialog()?.title == screen.getString(title) }

    @Test
    fun firstLoginSavesTokenAndAccountAndOpensOnboarding() {
        account("first@example.com")
        screen.findViewById<EditText>(R.id.input_email).setText("first@example.com")
        // With only the email filled in, the confirm button is still disabled.
        assertFalse(button.isEnabled)
        logIn("first@example.com")
        waitFor("next screen") { started() != null }
        assertEquals(OnboardingIntroActivity::class.java.name, started())
        // A first login sends exactly these two requests, in this order.
        assertEquals(listOf("POST /rest/v2/login", "GET /rest/v2/account"), backend.requests.map { "${it.method} ${it.path}" })
        // The login body carries an encryptionKey field.
        assertTrue(backend.requests[0].body!!.contains("\"encryptionKey\":\""))
        assertNotNull(storage.loadToken())
        assertEquals("first@example.com", storage.loadModel()?.accountData?.username)
    }

    @Test
    fun laterLoginOpensMain() {
        // firstLogin set to false sends the user to the main screen instead of onboarding.
        account("later@example.com") { firstLogin = false }
        logIn("later@example.com")
        waitFor("next screen") { started() != null }
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun wrongPasswordShowsFirstLockOutMessage() {
        account("wrong@example.com")
        logIn("wrong@example.com", "Other-123")
        waitForDialog(R.string.LoginErrorTitle)
        // A wrong password shows the first lockout message, and no token is stored.
        assertEquals(screen.getString(R.string.LoginError1), latestDialog()?.message)
        assertNull(storage.loadToken())
    }

    @Test
    fun unverifiedAccountCanResendTheEmail() {
        account("unverified@example.com") { emailVerified = false }
        logIn("unverified@example.com")
        waitForDialog(R.string.VerifyEmailNotification1Title)
        // The negative button of the verify dialog resends the registration email; the test
        // expects that request to be the last one sent.
        latestDialog()!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitForDialog(R.string.VerifyEmailNotification2Title)
        val sent = backend.requests.last()
        assertEquals("/rest/v2/account/registrationemail", sent.path)
        assertTrue(sent.body!!.contains("unverified@example.com"))
    }

    @Test
    fun deactivatedAccountCanBeReactivated() {
        val account = account("inactive@example.com") { active = false; firstLogin = false }
        logIn("inactive@example.com")
        waitForDialog(R.string.ReactivateAccountNotification1Title)
        // The positive button reactivates the account on the backend, which is checked through the
        // account's active flag.
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitForDialog(R.string.AccountReactivatedNotificationTitle)
        assertTrue(account.active)
        latestDialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("next screen") { started() != null }
        assertEquals(MainActivity::class.java.name, started())
    }

    @Test
    fun forbiddenReplyEndsTheSessionWithTheLoggedOutAlert() {
        account("forced@example.com")
        // The account fetch after a successful login fails with 403, and that ends the session.
        backend.failNext("GET", "/rest/v2/account", 403)
        logIn("forced@example.com")
        // The welcome screen is started from the application context, not from the login screen,
        // so the app's shadow is checked.
        waitFor("welcome") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, intent.component?.className)
        assertNull(storage.loadToken())
        // Building the welcome screen from the started intent shows the logged-out alert, which
        // proves the intent carried the logout marker.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup().get()
        assertEquals(welcome.getString(R.string.LoggedOutNotificationTitle), latestDialog()?.title)
    }

    @Test
    fun unableToConnectShowsAgainOnceClosedByBackOrWithItsScreen() {
        account("busy@example.com")
        // Three queued failures, one for each login attempt below.
        repeat(3) { backend.failNext("POST", "/rest/v2/login", 500) }
        logIn("busy@example.com")
        waitForDialog(R.string.NotificationUnableToConnectTitle)
        val first = latestDialog()!!
        // The first dialog is closed with back. A new login screen must then be able to show its
        // own dialog, a different instance that is showing.
        first.onBackPressed()
        val closed = Robolectric.buildActivity(LoginActivity::class.java).setup()
        closed.get().findViewById<EditText>(R.id.input_email).setText("busy@example.com")
        closed.get().findViewById<EditText>(R.id.input_password).setText("Secret-123")
        closed.get().findViewById<ProgressButton>(R.id.confirmButton).findViewById<Button>(R.id.button).performClick()
        waitFor("dialog after back") { latestDialog().let { it !== first && it?.isShowing == true } }
        val second = latestDialog()!!
        // The second screen is destroyed while its dialog is open. The third attempt, from the
        // first screen, must still show a new dialog.
        closed.pause().stop().destroy()
        logIn("busy@example.com")
        waitFor("dialog after a closed screen") { latestDialog().let { it !== second && it?.isShowing == true } }
    }
}
