/*
 * Shows the onboarding details held in model (name, date of birth, specialist with institution,
 * and distributor) and sends them to the account update API when the user confirms. The labels are
 * refilled in onResume, so values edited in the change screens appear when the user comes back.
 * finishOnboarding packs the model into a request, sends it on the io scheduler and handles the
 * result on the main thread. A 200 response clears the onboarding state, saves the model and moves
 * on to sensor pairing.
 */
package com.philips.src.nightbalance.onboarding.confirmation

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.dto.UpdateSpecialistDto
import com.philips.src.nightbalance.firstpairing.PairLunoaSensorActivity
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_onboarding_confirmation.*
import retrofit2.HttpException
import retrofit2.Response
import java.util.TimeZone
import javax.inject.Inject

class OnboardingConfirmationActivity : DisposableActivity() {

    /**
     * This field is set by component.inject in onCreate, so it must not be read before that call.
     */
    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_onboarding_confirmation)

        changeNameButton.setOnClickListener { openChangeNameActivity() }

        changeDateOfBirthButton.setOnClickListener { openChangeDateOfBirthActivity() }

        changeSpecialistButton.setOnClickListener { openChangeSpecialistActivity() }

        changeDistributorButton.setOnClickListener { openChangeDistributorActivity() }

        confirmButton.setOnClickListener { finishOnboarding() }
    }

    override fun onResume() {
        super.onResume()
        // Filling the labels here rather than in onCreate picks up values changed by a change
        // screen that was started on top of this one.
        setUpCells()
    }

    private fun setUpCells() {
        setUpNameLabel()
        setUpDateOfBirthLabel()
        setUpSpecialistLabels()
        setUpDistributorLabel()
    }

    private fun setUpNameLabel() {
        // The full name shows only when both parts are set. For example, first name "Ann" with a
        // null last name shows the not-selected text, not "Ann".
        val userName = if (model.updateAccountData?.firstName != null) {
            if (model.updateAccountData?.lastName != null) {
                "${model.updateAccountData?.firstName} ${model.updateAccountData?.lastName}"
            } else {
                getString(R.string.DetailNotSelected)
            }
        } else {
            getString(R.string.DetailNotSelected)
        }
        nameValueLabel.text = userName
    }

    private fun setUpDateOfBirthLabel() {
        val dateOfBirth = model.updateAccountData?.dateOfBirth
        val dateOfBirthText = if (dateOfBirth != null) {
            DateUtils.convertDateFromBackendToMediumFormat(dateOfBirth)
        } else {
            getString(R.string.DetailNotSelected)
        }

        dateOfBirthValueLabel.text = dateOfBirthText
    }

    private fun setUpSpecialistLabels() {
        val specialist = model.onboardingDto?.specialist
        if (specialist != null) {
            specialistValueLabel.text = model.onboardingDto?.specialist?.name.toString()
            institutionValueLabel.text = model.onboardingDto?.institution?.name.toString()
            // The institution row is shown only together with a specialist.
            institutionValueLabel.visibility = View.VISIBLE
        } else {
            specialistValueLabel.text = getString(R.string.DetailNotSelected)
            // GONE also removes the institution row's space from the layout.
            institutionValueLabel.visibility = View.GONE
        }
    }

    private fun setUpDistributorLabel() {
        val distributorText = if (model.onboardingDto?.distributor != null) {
            model.onboardingDto?.distributor?.name.toString()
        } else {
            getString(R.string.DetailNotSelected)
        }
        distributorValueLabel.text = distributorText
    }

    /**
     * When packData returns null no request is sent, and the progress stops.
     */
    private fun finishOnboarding() {
        // Progress starts before packing, so every path must stop it: the null branch, the failure
        // handler and any non-200 code. On a 200 it keeps running while the activity finishes.
        confirmButton.showProgress()

        val requestData = packData()
        // The request is sent only when updateAccountData is not null. Otherwise the elvis branch
        // stops the progress at once.
        requestData?.let {
            setDisposable(updateAccountApi.updateAccount(requestData)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { response -> handleUpdateAccount_success(response) },
                            { error -> handleUpdateAccount_failure(error) }
                    ))
        } ?: confirmButton.stopProgress()

    }

    private fun handleUpdateAccount_failure(error: Throwable) {
        // The error is logged under the class's simple name, and the user sees a generic dialog.
        Logger.e(OnboardingConfirmationActivity::class.java.simpleName, error.message)
        AlertFactory.showSomethingWentWrongDialog(this)
        confirmButton.stopProgress()
    }

    private fun handleUpdateAccount_success(response: Response<AccountDataResponseDto>) {
        when (response.code()) {
            200 -> {
                // The onboarding drafts are cleared and isFirstLogin is turned off before saving,
                // so the stored model keeps only the server's account data.
                model.updateAccountData = null
                model.onboardingDto = null
                model.isFirstLogin = false
                model.accountData = response.body()
                storageManager.saveModel(model)

                // finishAffinity closes this activity and those below it in the task before
                // pairing starts, so Back cannot return to onboarding.
                finishAffinity()
                openPairingFlow()
            }
            else -> {
                confirmButton.stopProgress()
                throw HttpException(response)
            }
        }
    }

    private fun openPairingFlow() {
        val intent = Intent(this, PairLunoaSensorActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun packData(): UpdateAccountRequestDto? {
        val specialist = model.onboardingDto?.specialist
        val institution = model.onboardingDto?.institution

        // A doctor entry needs both a specialist and an institution. A specialist without an
        // institution gives no entry.
        val newDoctor = if (specialist != null && institution != null) {
            UpdateSpecialistDto(specialist.username, institution.id)
        } else {
            null
        }

        // With no specialist, or no institution for it, an empty list is sent.
        model.updateAccountData?.specialists = listOfNotNull(newDoctor)

        // The distributor id is null when no distributor was chosen.
        model.updateAccountData?.distributor = model.onboardingDto?.distributor?.id
        // This is the device's current zone id, such as "Europe/Amsterdam", read at the moment of
        // sending.
        model.updateAccountData?.timezone = TimeZone.getDefault().id

        // It returns the same object it just changed, so these fields stay in the model even if
        // the request later fails.
        return model.updateAccountData
    }

    private fun openChangeDistributorActivity() {
        openActivityWithSlideInAnimation(ChangeDistributorActivity::class.java)
    }

    private fun openChangeSpecialistActivity() {
        openActivityWithSlideInAnimation(ChangeSpecialistActivity::class.java)
    }

    private fun openChangeDateOfBirthActivity() {
        openActivityWithSlideInAnimation(ChangeDateOfBirthActivity::class.java)
    }

    private fun openChangeNameActivity() {
        openActivityWithSlideInAnimation(ChangeNameActivity::class.java)
    }

    private fun openActivityWithSlideInAnimation(activity: Class<*>) {
        // The screen is started with a plain Intent and no extras. This activity stays below it,
        // so onResume runs again when that screen closes.
        startActivity(Intent(this, activity))
    }

}
