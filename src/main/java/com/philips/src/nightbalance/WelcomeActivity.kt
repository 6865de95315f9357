/*
 * Shows the welcome screen and sends the user to account creation, sign-in, an info dialog or
 * country selection. It also shows a one-time "logged out" alert when the launching intent carries
 * the logout extra. The flag that records whether that alert was shown is saved and restored with
 * instance state, so recreating the activity does not show it again. The injected
 * VersionController is called in onCreate, in onResume only when the logout alert is shown, and
 * cleaned up on every onPause.
 */
package com.philips.src.nightbalance

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import com.philips.src.nightbalance.login.LoginActivity
import com.philips.src.nightbalance.registration.ConsentActivity
import com.philips.src.nightbalance.version.VersionController
import com.philips.src.nightbalance.views.AlertFactory
import javax.inject.Inject

class WelcomeActivity : DisposableActivity() {

    /**
     * Filled by the component injection in onCreate; reading it before that call throws because
     * the field is lateinit.
     */
    @Inject lateinit var versionController: VersionController

    /**
     * Bundle key under which hasAlertFromLogoutBeenShown is saved and restored.
     */
    private val alertId = "has.alert.from.logout.been.shown"
    /**
     * Android calls onRestoreInstanceState before onResume, so after recreation this flag is
     * already restored when handleOnLogout checks it.
     */
    private var hasAlertFromLogoutBeenShown: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as LunoaApplication).component.inject(this)
        // The injection just above must run before versionController is used at the end of
        // onCreate.
        setContentView(R.layout.activity_welcome)

        findViewById<Button>(R.id.createAccountButton).setOnClickListener { openRegistrationFlow() }
        findViewById<Button>(R.id.signInButton).setOnClickListener { openLoginFlow() }
        findViewById<ImageButton>(R.id.infoButton).setOnClickListener { openInfoDialog() }
        findViewById<LinearLayout>(R.id.backToCountry).setOnClickListener { openChooseCountryActivity() }

        versionController.shouldShowNewVersionDialog()
        versionController.checkApplicationVersion(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(alertId, hasAlertFromLogoutBeenShown)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        hasAlertFromLogoutBeenShown = savedInstanceState.getBoolean(alertId, false)
    }

    override fun onResume() {
        super.onResume()
        // Without an intent there is no logout extra to read, so logout handling is skipped.
        if (this.intent == null) return
        handleOnLogout(this.intent)
    }

    private fun handleOnLogout(intent: Intent) {
        // A missing extra counts as false. The flag is set before the alert is shown, so later
        // resumes with the same intent skip this block.
        if (intent.getBooleanExtra("is.from.logout", false) && hasAlertFromLogoutBeenShown.not()) {
            hasAlertFromLogoutBeenShown = true
            AlertFactory.shouldShowPairingDialog()
            versionController.shouldShowNewVersionDialog()
            showLoggedOutAlert()
        }
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including when the dialogs or the flows started here come to the
        // front.
        versionController.cleanUp()
    }

    private fun openChooseCountryActivity() {
        // Finishes this activity and those below it in the task with the same affinity, so Back
        // from the country screen does not return here.
        finishAffinity()
        startActivity(Intent(this, ChooseCountryOfResidenceActivity::class.java))
    }

    override fun onBackPressed() {
        // super finishes only this activity; finishAffinity also closes the same-affinity
        // activities beneath it.
        super.onBackPressed()
        this.finishAffinity()
    }

    private fun openInfoDialog() {
        // The supplied click listener does nothing.
        AlertFactory.showDialog(this, R.string.AccountRegistrationTitle, R.string.AccountRegistrationInfo, DialogInterface.OnClickListener { _, _ -> })
    }

    private fun showLoggedOutAlert() {
        AlertFactory.showDialog(this, R.string.LoggedOutNotificationTitle, R.string.LoggedOutNotification, DialogInterface.OnClickListener { _, _ -> })
    }

    private fun openRegistrationFlow() {
        // This activity is not finished, so Back from the consent screen returns here.
        startActivity(Intent(this, ConsentActivity::class.java))
    }

    private fun openLoginFlow() {
        startActivity(Intent(this, LoginActivity::class.java))
    }
}
