/*
 * Settings screen whose cells open consent settings, open the deactivate-or-delete screen, or
 * start a confirmed log-out. Log-out sends the server request on an IO thread without waiting for
 * its result. It then clears the model, stored data and PGP keys, stops the Bluetooth service and
 * finishes every activity in the task. The next screen depends on whether a country of residence
 * is still stored. A failed server call is only logged. The APIs and encryption engine come from
 * the application component in onCreate.
 */
package com.philips.src.nightbalance.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.philips.src.nightbalance.ChooseCountryOfResidenceActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.api.LogOutApi
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.ble.BluetoothService
import com.philips.src.nightbalance.dashboard.FotaListener
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.resetGlobalModel
import com.philips.src.nightbalance.views.AlertFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class SettingsActivity : FotaListener() {

    /**
     * All injected fields are set by the component's inject call in onCreate.
     */
    @Inject
    lateinit var logOutApi: LogOutApi
    @Inject
    lateinit var pgpEngine: PgpTransportEncryptionEngine
    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_settings)

        findViewById<RelativeLayout>(R.id.consentSettingsCell).setOnClickListener {
            openConsentSettings()
        }

        findViewById<RelativeLayout>(R.id.logOutCell).setOnClickListener {
            showLogOutWarning()
        }

        findViewById<RelativeLayout>(R.id.deactivateDeleteCell).setOnClickListener {
            openDeactivateOrDeleteActivity()
        }
    }

    // region Log Out
    private fun showLogOutWarning() {
        AlertFactory.showDialog(
            this,
            R.string.LogOutWarningTitle,
            R.string.LogOutWarning,
            R.string.LogOut,
            { _, _ -> logOut() },
            R.string.Cancel,
            { _, _ -> }
        )
    }

    private fun logOut() {
        findViewById<ProgressBar>(R.id.logOutProgressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.logOutLabel).visibility = View.GONE

        // Only failure is handled; a success result is ignored, and since the task is finished
        // synchronously below, either callback may arrive after this activity is gone.
        setDisposable(
            logOutApi.logOut()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { },
                    { error -> finishLoggingOut_onFailure(error) }
                )
        )

        // Runs straight after subscribing, so local data and keys are cleared whether or not the
        // server request succeeds.
        clearData()

        findViewById<ProgressBar>(R.id.logOutProgressBar).visibility = View.GONE
        findViewById<TextView>(R.id.logOutLabel).visibility = View.VISIBLE

        // The Bluetooth service is stopped on every log-out, before the task is finished.
        stopService(Intent(this@SettingsActivity, BluetoothService::class.java))

        finishAffinity()

        // The country is read after clearData, so it reaches the welcome screen (with
        // is.from.logout set to true) only if clearLogoutData left it stored; otherwise the user
        // is sent to choose a country.
        if (storageManager.loadCountryOfResidence() != null) {
            Intent(this@SettingsActivity, WelcomeActivity::class.java).apply {
                putExtra("is.from.logout", true)
                startActivity(this)
            }
        } else {
            startActivity(Intent(this@SettingsActivity, ChooseCountryOfResidenceActivity::class.java))
        }
    }

    /**
     * Resets the global model, clears stored logout data, then deletes the PGP keys.
     */
    private fun clearData() {
        application.resetGlobalModel()
        storageManager.clearLogoutData()
        pgpEngine.deleteKeys()
    }

    /**
     * Only logs the message; local data is already cleared, so the user stays logged out locally.
     */
    private fun finishLoggingOut_onFailure(error: Throwable) {
        Logger.e(SettingsActivity::class.java.simpleName, error.message)
    }
    // endregion

    private fun openConsentSettings() {
        startActivity(Intent(this, ConsentSettingsActivity::class.java))
    }

    private fun openDeactivateOrDeleteActivity() {
        startActivity(Intent(this, DeactivateOrDeleteActivity::class.java))
    }
}
