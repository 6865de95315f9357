/*
 * Reuses the inherited specialist-picking screen as a settings page that adds one specialist to
 * the user's account. onCreate injects dependencies, swaps the onboarding header for a settings
 * header with a back button, and hides the page indicator. The chosen specialist and institution
 * come from the parent's model.onboardingDto, and the existing account comes from
 * model.accountData. Save posts the old specialists plus the new one through updateAccountApi on
 * an IO thread and handles the reply on the main thread. A 200 reply stores the returned account
 * and finishes the screen; a failure shows an alert and logs the error.
 */
package com.philips.src.nightbalance.dashboard.specialist

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.dto.UpdateSpecialistDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.onboarding.AddSpecialistActivity
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.net.HttpURLConnection

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

class SelectSpecialistSettingActivity : AddSpecialistActivity() {

    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setUpHeader()
        val pageIndicator = findViewById<LinearLayout>(R.id.pageIndicator)
        pageIndicator.visibility = View.GONE
    }

    private fun setUpHeader() {
        findViewById<RelativeLayout>(R.id.lunoaToolbar).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.onboardingHeader).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.settingsHeader).visibility = View.VISIBLE
        val backBtn = findViewById<View>(R.id.settingBackButton)
        backBtn.setOnClickListener { finish() }
    }

    /**
     * This clears the pending choice and closes the screen without calling updateAccountApi, so
     * the account stays unchanged.
     */
    override fun skipAddingSpecialist() {
        model.onboardingDto?.specialist = null
        model.onboardingDto?.institution = null
        finish()
    }

    override fun setUpNextButton() {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setText(R.string.Save)
        // If onboardingDto is null, the test becomes null != null, so Save is disabled.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled = model.onboardingDto?.specialist != null
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setOnClickListener {
            saveChangesAndClose()
        }
    }

    /**
     * Updates the specialist in the users account and closes the activity.
     */
    private fun saveChangesAndClose() {
        // This guard repeats the button's enable rule in case a click arrives without a selection.
        if (model.onboardingDto?.specialist == null) {
            return
        }
        // The institution id is null when no institution was chosen.
        val newSpecialist =
            UpdateSpecialistDto(model.onboardingDto?.specialist?.username, model.onboardingDto?.institution?.id)

        val updatedAccountDto = UpdateAccountRequestDto()

        // Existing specialists are sent along with the new one
        updatedAccountDto.specialists =
            model.accountData?.specialists?.map { UpdateSpecialistDto(it.username, it.hospitalId) }.orEmpty().toMutableList()

        // plus builds a new list and does not drop duplicates, so picking a specialist who is
        // already stored sends that specialist twice.
        updatedAccountDto.specialists = updatedAccountDto.specialists?.plus(newSpecialist)
        // The spinner runs until one of the two handlers below stops it.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).showProgress()
        disposable = updateAccountApi.updateAccount(updatedAccountDto)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::handleUpdateAccount_success, this::handleUpdateAccount_failure)
    }

    private fun handleUpdateAccount_success(response: Response<AccountDataResponseDto>) {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).stopProgress()
        // Only exactly 200 counts as success; a status such as 204 falls to the throw.
        if (response.code() == HttpURLConnection.HTTP_OK) {
            model.accountData = response.body()
            showSuccessDialogAndClose()
        } else {
            throw HttpException(response)
        }
    }

    private fun showSuccessDialogAndClose() {
        // The HTTP status number doubles as the activity result code.
        setResult(HttpURLConnection.HTTP_OK)
        finish()
    }

    private fun handleUpdateAccount_failure(error: Throwable) {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).stopProgress()
        AlertFactory.showSomethingWentWrongDialog(this)
        // error.message may be null and is passed to the logger as it is.
        Logger.e(SelectSpecialistSettingActivity::class.java.simpleName, error.message)
    }

}
