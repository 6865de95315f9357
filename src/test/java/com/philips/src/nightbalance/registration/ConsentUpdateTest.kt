/*
 * Checks the consent check on dashboard start. An account whose approval time is older than the
 * backend policy is sent to the consent update screen. Accepting there stores a new approval time,
 * and declining logs out to the welcome screen. An approval later than the policy starts no update
 * screen. The Bluetooth service is bound before each test, and updateScreen waits for the
 * dashboard to start the update screen before following it.
 */
package com.philips.src.nightbalance.registration

import android.content.DialogInterface.BUTTON_NEGATIVE
import android.os.Looper
import androidx.appcompat.widget.SwitchCompat
import com.philips.src.nightbalance.AppTest
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.click
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.latestDialog
import com.philips.src.nightbalance.settings.logIn
import com.philips.src.nightbalance.tap
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A policy newer than the account's approval asks for consent again when the dashboard resumes. */
@RunWith(RobolectricTestRunner::class)
class ConsentUpdateTest : AppTest() {
    /**
     * An approval time old enough that the dashboard asks for consent again.
     */
    private val approved = "2019-06-01 10:00:00"

    @Before
    fun services() {
        bindBluetoothService()
    }

    private fun updateScreen(): ConsentUpdateActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The policy check is asynchronous, so the test waits until the started intent names the
        // update screen.
        waitFor("consent update") { shadowOf(main).peekNextStartedActivity()?.component?.className == ConsentUpdateActivity::class.java.name }
        return follow(main, ConsentUpdateActivity::class.java)
    }

    @Test
    fun acceptStoresTheNewApprovalTime() {
        val account = logIn { consentApprovalTime = approved }
        val screen = updateScreen()
        screen.findViewById<SwitchCompat>(R.id.privacyRationaleSwitch).isChecked = true
        screen.findViewById<SwitchCompat>(R.id.termsRationaleSwitch).isChecked = true
        screen.click(R.id.acceptButton)
        waitFor("accepted") { screen.isFinishing }
        assertNotEquals(approved, account.consentApprovalTime)
        // Times compare as strings, which works because the year-first format orders text and time
        // alike.
        assertTrue(account.consentApprovalTime!! > backend.data.privacyPolicy.validFrom!!)
    }

    @Test
    fun declineLogsOutToWelcome() {
        logIn { consentApprovalTime = approved }
        val screen = updateScreen()
        screen.click(R.id.declineButton)
        // In the decline dialog the negative button is the one that logs out.
        latestDialog()!!.tap(BUTTON_NEGATIVE)
        assertNull(storage.loadToken())
        val welcome = shadowOf(screen).nextStartedActivity
        // Welcome must be started with the logout extra set to true.
        assertTrue(welcome.component!!.className == WelcomeActivity::class.java.name && welcome.getBooleanExtra("is.from.logout", false))
    }

    @Test
    fun approvalAfterThePolicyAsksNothing() {
        logIn { consentApprovalTime = "2020-01-02 00:00:00" }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("policy fetched") { backend.requests.any { it.path.startsWith("/rest/v2/privacypolicy") } }
        // With nothing expected to start there is nothing to wait on, so the looper is drained
        // several times with short real sleeps before checking.
        repeat(10) { Thread.sleep(30); shadowOf(Looper.getMainLooper()).idle() }
        assertNotEquals(ConsentUpdateActivity::class.java.name, shadowOf(main).peekNextStartedActivity()?.component?.className)
    }
}
