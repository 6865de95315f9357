/*
 * Covers the welcome screen: its two buttons, the logged-out alert that an intent extra requests,
 * and the new-version notice that depends on the version reply. A country is saved before each
 * test because the screen sends its version request to that country's server.
 */
package com.philips.src.nightbalance.entry

import android.content.Intent
import android.widget.Button
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.common.CountryOfResidence
import com.philips.src.nightbalance.dto.VersionDto
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.login.LoginActivity
import com.philips.src.nightbalance.registration.ConsentActivity
import com.philips.src.nightbalance.title
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The welcome screen's buttons, the logged-out alert and the new-version notice. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTest : AppTest() {
    @Before
    fun country() = storage.saveCountryOfResidence(CountryOfResidence("Austria", "+43", "AT"))

    /**
     * The optional intent lets a test pass extras; setup runs the activity to its resumed state.
     */
    private fun open(intent: Intent? = null) = Robolectric.buildActivity(WelcomeActivity::class.java, intent).setup()

    /** Waits until the screen's version request was answered and its result handled. */
    private fun versionChecked(welcome: WelcomeActivity) {
        waitFor("version request") { backend.requests.any { it.path == "/rest/v2/version" } }
        waitFor("version reply") { welcome.versionController.let { c ->
            (c.javaClass.getDeclaredField("disposable").apply { isAccessible = true }.get(c) as io.reactivex.disposables.Disposable).isDisposed } }
    }

    @Test
    fun buttonsOpenRegistrationAndLogin() {
        val welcome = open().get()
        welcome.findViewById<Button>(R.id.createAccountButton).performClick()
        assertEquals(ConsentActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
        welcome.findViewById<Button>(R.id.signInButton).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component?.className)
    }

    @Test
    fun loggedOutAlertShowsOnce() {
        // The is.from.logout extra makes the screen show the logged-out alert while it opens.
        val controller = open(Intent(app, WelcomeActivity::class.java).putExtra("is.from.logout", true))
        assertEquals(controller.get().getString(R.string.LoggedOutNotificationTitle), latestDialog()?.title)
        // A pause and resume must not show the alert a second time, so exactly one dialog is shown
        // in total.
        controller.pause().resume()
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun newerVersionShowsNotice() {
        // All three version fields are set to the same value, which is above the app's version, so
        // the notice must appear.
        backend.data.version = VersionDto("1.387.339", "1.387.339", "1.387.339")
        val welcome = open().get()
        waitFor("notice") { latestDialog() != null }
        assertEquals(welcome.getString(R.string.NotificationNewVersionTitle), latestDialog()?.title)
    }

    @Test
    fun sameOrOlderVersionShowsNothing() {
        // Only the second field changes between the two runs; neither value may bring up a notice.
        for (android in listOf("1.387.338", "1.388.337")) {
            // Resetting clears the recorded requests, so versionChecked waits for the request of
            // this run's screen and not the one before.
            backend.reset()
            backend.data.version = VersionDto("1.387.338", android, "1.387.338")
            versionChecked(open().get())
        }
        // The count covers both runs together.
        assertEquals(0, ShadowDialog.getShownDialogs().size)
    }
}
