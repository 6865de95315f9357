/*
 * Lets the user review and change five consent choices (four data-sharing options and automated
 * notifications) and saves them to the backend. onCreate first fills the switches and the
 * timestamp fields from model.accountData. It then attaches listeners that set or clear a
 * timestamp whenever a switch changes. Pressing the save button builds an UpdateAccountRequestDto
 * from the current switch states and stored timestamps, and sends it through updateAccountApi off
 * the main thread. A 200 reply replaces model.accountData and closes the screen, while an error
 * stops the button's progress and shows a generic error dialog.
 */
package com.philips.src.nightbalance.settings

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.AutomatedNotificationsDto
import com.philips.src.nightbalance.dto.SharingOptionsDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import org.joda.time.DateTime

import retrofit2.HttpException
import retrofit2.Response

class ConsentSettingsActivity : DisposableActivity() {
    /**
     * Filled by the injection call in onCreate, so it must not be used before that call runs.
     */
    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    /**
     * Each of these five fields holds the backend-format UTC time at which its matching consent
     * was granted, or null while that consent is off. They are sent alongside the switch states on
     * save.
     */
    private var specialistTime: String? = null
    private var serviceDeskTime: String? = null
    private var homeCareTime: String? = null
    private var marketingTime: String? = null
    private var notificationsTime: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_consent_settings)
        setUpHeader()
        val pageIndicator = findViewById<LinearLayout>(R.id.pageIndicator)
        pageIndicator.visibility = View.GONE
        setUpNextButton()
        // Switches are set from stored data before their listeners are attached. This way,
        // restoring the saved state does not overwrite the backend's timestamps with the current
        // time.
        setUpSwitches()
        addSwitchListeners()

        val consentRationale = findViewById<TextView>(R.id.consentRationale)
        consentRationale.text = getString(R.string.DataPrivacyIntroductionSettings)

        val specialistInfoButton = findViewById<ImageButton>(R.id.specialistInfoButton)
        specialistInfoButton.setOnClickListener {
            AlertFactory.presentSpecialistInfo(this)
        }
        val serviceDeskInfoButton = findViewById<ImageButton>(R.id.servicedeskInfoButton)
        serviceDeskInfoButton.setOnClickListener {
            AlertFactory.presentServicedeskInfo(this)
        }
        val homeCareInfoButton = findViewById<ImageButton>(R.id.homecareInfoButton)
        homeCareInfoButton.setOnClickListener {
            AlertFactory.presentHomecareInfo(this)
        }
        val marketingInfoButton = findViewById<ImageButton>(R.id.marketingInfoButton)
        marketingInfoButton.setOnClickListener {
            AlertFactory.presentMarketingInfo(this)
        }
        val notificationsInfoButton = findViewById<ImageButton>(R.id.notificationsInfoButton)
        notificationsInfoButton.setOnClickListener {
            AlertFactory.presentNotificationsInfo(this)
        }
    }

    /**
     * Relabels the shared next button as Save and wires it to send the update.
     */
    private fun setUpNextButton() {
        val nextButton = findViewById<ProgressButtonBorderless>(R.id.nextButton)
        nextButton.setText(R.string.Save)
        nextButton.setOnClickListener {
            saveAndFinish()
        }
    }

    /**
     * The layout carries several headers and only the settings header is shown. Its back button
     * closes the screen without saving anything.
     */
    private fun setUpHeader() {
        val toolbar = findViewById<RelativeLayout>(R.id.lunoaToolbar)
        toolbar.visibility = View.GONE
        val onboardingHeader = findViewById<RelativeLayout>(R.id.onboardingHeader)
        onboardingHeader.visibility = View.GONE
        val settingsHeader = findViewById<RelativeLayout>(R.id.settingsHeader)
        settingsHeader.visibility = View.VISIBLE
        val settingBackButton = findViewById<View>(R.id.settingBackButton)
        settingBackButton.setOnClickListener{ finish() }
    }

    /**
     * Each listener records the current time when its switch is turned on and clears it when the
     * switch is turned off. For example, turning a switch off and on again replaces the backend's
     * original timestamp with a new one. Turning a switch on and then off before saving sends
     * false with a null time.
     */
    private fun addSwitchListeners() {
        val specialistSwitch = findViewById<Switch>(R.id.specialistSwitch)
        specialistSwitch.setOnCheckedChangeListener { _, isChecked ->
            specialistTime = if (isChecked) {
                val now = DateTime.now()
                DateUtils.convertToUtcBackendFormat(now.millis)
            } else null
        }
        val servicedeskSwitch = findViewById<Switch>(R.id.servicedeskSwitch)
        servicedeskSwitch.setOnCheckedChangeListener { _, isChecked ->
            serviceDeskTime = if (isChecked) {
                val now = DateTime.now()
                DateUtils.convertToUtcBackendFormat(now.millis)
            } else null
        }
        val homecareSwitch = findViewById<Switch>(R.id.homecareSwitch)
        homecareSwitch.setOnCheckedChangeListener { _, isChecked ->
            homeCareTime = if (isChecked) {
                val now = DateTime.now()
                DateUtils.convertToUtcBackendFormat(now.millis)
            } else null
        }
        val marketingSwitch = findViewById<Switch>(R.id.marketingSwitch)
        marketingSwitch.setOnCheckedChangeListener { _, isChecked ->
            marketingTime = if (isChecked) {
                val now = DateTime.now()
                DateUtils.convertToUtcBackendFormat(now.millis)
            } else null
        }
        val notificationsSwitch = findViewById<Switch>(R.id.notificationsSwitch)
        notificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            notificationsTime = if (isChecked) {
                val now = DateTime.now()
                DateUtils.convertToUtcBackendFormat(now.millis)
            } else null
        }
    }

    /**
     * Reads consent state from the switches at the moment of saving, not from the fields, and
     * pairs it with the timestamps kept by the listeners.
     */
    private fun saveAndFinish() {
        val nextButton = findViewById<ProgressButtonBorderless>(R.id.nextButton)
        nextButton.showProgress()

        val body = UpdateAccountRequestDto()
        // Arguments are positional, and home care comes before service desk here. This order must
        // follow the DTO constructor, not the order of the switches on screen.
        val sharingOpts = SharingOptionsDto(
            findViewById<Switch>(R.id.specialistSwitch).isChecked,
            specialistTime,
            findViewById<Switch>(R.id.homecareSwitch).isChecked,
            homeCareTime,
            findViewById<Switch>(R.id.servicedeskSwitch).isChecked,
            serviceDeskTime,
            findViewById<Switch>(R.id.marketingSwitch).isChecked,
            marketingTime
        )
        val automatedNotifications = AutomatedNotificationsDto(
            findViewById<Switch>(R.id.notificationsSwitch).isChecked,
            notificationsTime
        )
        body.sharingOptions = sharingOpts
        body.automatedNotifications = automatedNotifications
        // The network call runs on the IO scheduler and its result is delivered on the main
        // thread, where the views are touched. setDisposable keeps the subscription.
        setDisposable(updateAccountApi.updateAccount(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleUpdateSuccess(response) },
                { error -> handleUpdateFailed(error) }))
    }

    private fun handleUpdateSuccess(response: Response<AccountDataResponseDto>) {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).stopProgress()
        // Only status 200 counts as success. The response body, which may be null, becomes the
        // shared account data before the screen closes.
        if (response.code() == 200) {
            model.accountData = response.body()
            finish()
            return
        }
        // Non-200 responses end up in the subscription's error handler
        throw HttpException(response)
    }

    /**
     * Logs the message, restores the button and tells the user the save failed. The screen stays
     * open, so the user can try again.
     */
    private fun handleUpdateFailed(error: Throwable) {
        Logger.e(ConsentSettingsActivity::class.java.simpleName, error.message)
        findViewById<ProgressButtonBorderless>(R.id.nextButton).stopProgress()
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun setUpSwitches() {
        // Missing account data or missing sharing options leave every timestamp null.
        val sharingOpts: SharingOptionsDto? = model.accountData?.sharingOptions
        // Empty timestamps from the backend are treated as unset
        specialistTime = if (sharingOpts?.specialistTime == "") null else sharingOpts?.specialistTime
        serviceDeskTime = if (sharingOpts?.supportTime == "") null else sharingOpts?.supportTime
        homeCareTime = if (sharingOpts?.distributorTime == "") null else sharingOpts?.distributorTime
        marketingTime = if (sharingOpts?.researchMarketingTime == "") null else sharingOpts?.researchMarketingTime
        notificationsTime = if (model.accountData?.automatedNotifications?.time == "") null else model.accountData?.automatedNotifications?.time
        // Comparing with true turns a null account, a null options object or a null flag into an
        // unchecked switch.
        findViewById<Switch>(R.id.specialistSwitch).isChecked = sharingOpts?.specialist == true
        findViewById<Switch>(R.id.servicedeskSwitch).isChecked = sharingOpts?.support == true
        findViewById<Switch>(R.id.homecareSwitch).isChecked = sharingOpts?.distributor == true
        findViewById<Switch>(R.id.marketingSwitch).isChecked = sharingOpts?.researchMarketing == true
        findViewById<Switch>(R.id.notificationsSwitch).isChecked = model.accountData?.automatedNotifications?.value == true
    }
}
