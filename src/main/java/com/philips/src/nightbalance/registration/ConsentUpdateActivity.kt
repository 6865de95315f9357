/*
 * Asks a signed-in user to accept an updated privacy policy and terms of use, with no way back
 * except accepting or declining. Accepting needs both consent switches on and a known username; it
 * then sends the current time as the consent approval time and closes the screen on an HTTP 200.
 * Declining asks for confirmation, then starts a server logout and, without waiting for it, clears
 * local data and keys and restarts at the welcome screen. Injection in onCreate must happen before
 * any listener uses the injected fields.
 */
package com.philips.src.nightbalance.registration

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.WelcomeActivity
import com.philips.src.nightbalance.api.LogOutApi
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.consent.ConsentStorageController
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.resetGlobalModel
import com.philips.src.nightbalance.settings.SettingsActivity
import com.philips.src.nightbalance.views.AlertFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import org.joda.time.DateTime

import retrofit2.HttpException
import retrofit2.Response

class ConsentUpdateActivity : DisposableActivity() {

	@Inject
	lateinit var updateAccountApi: UpdateAccountApi

	@Inject
	lateinit var logOutApi: LogOutApi

	@Inject
	lateinit var pgpEngine: PgpTransportEncryptionEngine

	@Inject
	lateinit var consentController: ConsentStorageController

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_consent)

		(application as LunoaApplication).component.inject(this)

		// Hiding this button and ignoring the system back key leave accept and decline as the only
		// exits.
		findViewById<ImageView>(R.id.backButton).visibility = View.GONE
		findViewById<TextView>(R.id.headerText).text = getString(R.string.NewPolicyTitle)
		findViewById<Button>(R.id.policyButton).setOnClickListener {
			consentController.openPolicyNotice(this)
		}
		findViewById<Button>(R.id.termsButton).setOnClickListener {
			consentController.openTermsOfUse(this)
		}

		setDeclineButtonOnClickListener(findViewById(R.id.declineButton))
		setAcceptButtonOnClickListener(findViewById(R.id.acceptButton))
	}

	private fun setDeclineButtonOnClickListener(declineButton: Button) {
		declineButton.setOnClickListener {
			showDeclinePolicyAlert()
		}
	}

	private fun setAcceptButtonOnClickListener(acceptButton: Button) {
		acceptButton.setOnClickListener {
			// These checks do not return early, so with both switches off two dialogs are shown,
			// one per switch.
			if(!findViewById<SwitchCompat>(R.id.privacyRationaleSwitch).isChecked) {
				AlertFactory.showDialog(this,
					R.string.UnableToConfirmNotificationTitle,
					R.string.UnableToConfirmNotification2,
					{ _, _ -> Unit})
			}
			if(!findViewById<SwitchCompat>(R.id.termsRationaleSwitch).isChecked) {
				AlertFactory.showDialog(this,
					R.string.UnableToConfirmNotificationTitle,
					R.string.UnableToConfirmNotification1,
					{ _, _ -> Unit})
			}
			// A null username also stops the update, but with no dialog, so the tap appears to do
			// nothing.
			if(findViewById<SwitchCompat>(R.id.privacyRationaleSwitch).isChecked &&
					findViewById<SwitchCompat>(R.id.termsRationaleSwitch).isChecked &&
					model.accountData?.username != null)
			{
				updateConsentApprovalTime()
			}
		}
	}

	private fun updateConsentApprovalTime() {
		val dto = UpdateAccountRequestDto()
		// The time is taken at the moment of the tap, in milliseconds since the epoch, and
		// formatted by DateUtils.
		dto.consentApprovalTime = DateUtils.convertToUtcBackendFormat(DateTime.now().millis)
		// The request runs on the io scheduler, and both callbacks run on the main thread, so
		// finish() and the dialogs touch views from the UI thread.
		setDisposable(
			updateAccountApi.updateAccount(dto)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{ response -> handleUpdateSuccessful(response) },
					{ error -> handleUpdateFailed(error) }
				)
		)
	}

	private fun handleUpdateFailed(error: Throwable) {
		// The user stays on this screen and can tap accept again.
		Logger.e(ConsentUpdateActivity::class.java.simpleName, error.message)
		AlertFactory.showSomethingWentWrongDialog(this)
	}

	/**
	 * Only a 200 closes the screen. Any other code is thrown as HttpException, which RxJava 2
	 * routes from onNext to the error consumer, so it is logged, the unable-to-connect dialog shows
	 * and the user stays here.
	 */
	private fun handleUpdateSuccessful(response: Response<AccountDataResponseDto>) {
		if (response.code() == 200) {
			finish()
		} else {
			throw HttpException(response)
		}
	}

	private fun logOut() {
		// The server call is only started here; the local cleanup below runs at once, so local
		// data is cleared even if the logout request later fails.
		setDisposable(logOutApi.logOut()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
					{ },
					{ error -> finishLoggingOut_onFailure(error) }
				)
		)
		clearData()
		// This finishes this activity and the ones below it in the task before the welcome screen
		// starts.
		finishAffinity()
		val intent = Intent(this, WelcomeActivity::class.java)
		intent.putExtra("is.from.logout", true)
		startActivity(intent)
	}

	private fun clearData() {
		storageManager.clearLogoutData()
		application.resetGlobalModel()
		pgpEngine.deleteKeys()
	}

	private fun finishLoggingOut_onFailure(error: Throwable) {
		// Only logs; by then the user has already been sent to the welcome screen.
		Logger.e(SettingsActivity::class.java.simpleName, error.message)
	}

	// Back navigation is disabled on this screen
	override fun onBackPressed() {}

	private fun showDeclinePolicyAlert() {
		// Cancel just dismisses the dialog; only Decline triggers the logout.
		AlertFactory.showDialog(this,
				R.string.NotificationNewPolicyTitle,
				R.string.NotificationNewPolicy,
				R.string.Cancel,
				{ _, _ -> Unit },
				R.string.Decline,
				{ _, _ -> logOut() })
	}

}
