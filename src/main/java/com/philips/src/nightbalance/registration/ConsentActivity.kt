/*
 * Consent screen for privacy and terms. After dependency injection it builds a
 * ConsentViewController from the progress bars, chevrons and document buttons, then starts
 * fetchConsent. Decline simply closes the screen. Accept needs both rationale switches on; it then
 * prepares the registration data with country of residence and approval time and opens
 * AgeConsentActivity. onDestroy clears the consentDownloader and viewController references.
 */
package com.philips.src.nightbalance.registration

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.consent.ConsentStorageController
import com.philips.src.nightbalance.consent.ConsentViewController
import com.philips.src.nightbalance.dto.CreateAccountRequestDto
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.views.AlertFactory
import javax.inject.Inject
import org.joda.time.DateTime

class ConsentActivity : DisposableActivity() {

    @Inject
    lateinit var consentController: ConsentStorageController

    @Inject
    lateinit var storage: SecureStorageManager

    var viewController: ConsentViewController? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_consent)
        (application as LunoaApplication).component.inject(this@ConsentActivity)

        // Both lateinit fields are filled only by the inject call above, so building this earlier
        // would throw UninitializedPropertyAccessException.
        viewController = ConsentViewController(
            this@ConsentActivity,
            consentController,
            findViewById(R.id.privacyProgressBar),
            findViewById(R.id.termsProgressBar),
            findViewById(R.id.chevron1),
            findViewById(R.id.chevron2),
            findViewById(R.id.policyButton),
            findViewById(R.id.termsButton)
        )

        consentController.fetchConsent()

        setDeclineButtonOnClickListener(findViewById(R.id.declineButton))

        setAcceptButtonOnClickListener(findViewById(R.id.acceptButton))
    }

    override fun onDestroy() {
        super.onDestroy()
        consentController.consentDownloader = null
        viewController = null
    }

    private fun setDeclineButtonOnClickListener(declineButton: Button) {
        declineButton.setOnClickListener {
            finish()
        }
    }

    private fun setAcceptButtonOnClickListener(acceptButton: Button) {

        acceptButton.setOnClickListener {

            val privacyRationaleSwitch = findViewById<SwitchCompat>(R.id.privacyRationaleSwitch)
            // Each unchecked switch shows its own dialog whose button does nothing, so with both
            // off two dialogs are shown.
            if (!privacyRationaleSwitch.isChecked) {
                AlertFactory.showDialog(
                    this,
                    R.string.UnableToConfirmNotificationTitle,
                    R.string.UnableToConfirmNotification2,
                    DialogInterface.OnClickListener { _, _ -> }
                )
            }

            val termsRationaleSwitch = findViewById<SwitchCompat>(R.id.termsRationaleSwitch)
            if (!termsRationaleSwitch.isChecked) {
                AlertFactory.showDialog(
                    this,
                    R.string.UnableToConfirmNotificationTitle,
                    R.string.UnableToConfirmNotification1,
                    DialogInterface.OnClickListener { _, _ -> }
                )
            }

            // Both switches are read again here; for example, privacy on and terms off gives one
            // dialog and no navigation.
            val allSwitchesChecked = findViewById<SwitchCompat>(R.id.privacyRationaleSwitch).isChecked && findViewById<SwitchCompat>(R.id.termsRationaleSwitch).isChecked
            if (allSwitchesChecked) {
                openAgeConsent()
            }
        }
    }

    private fun openAgeConsent() {
        // The DTO is created only on the first accept; a later accept reuses the same object and
        // overwrites its country and approval time.
        if (model.registrationData == null) {
            model.registrationData = CreateAccountRequestDto()
        }
        // Country is set only when the stored country of residence is non-null; otherwise any
        // earlier value stays.
        storage.loadCountryOfResidence()?.let {
            model.registrationData?.apply {
                country = it.name
            }
        }
        model.registrationData?.apply {
            // Set to the current time in the backend's UTC format on every accept, so it records
            // the most recent acceptance.
            consentApprovalTime = DateUtils.convertToUtcBackendFormat(DateTime.now().millis)
        }
        startActivity(Intent(this@ConsentActivity, AgeConsentActivity::class.java))
    }
}
