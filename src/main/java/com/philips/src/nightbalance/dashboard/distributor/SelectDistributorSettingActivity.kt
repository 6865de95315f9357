/*
 * Reuses the distributor selection screen of AddDistributorActivity as a settings page. The
 * toolbar, onboarding header and page indicator are hidden, and the next button becomes a Save
 * button that starts disabled. Once enableNextButton enables it, a tap sends the chosen
 * distributor id in an account update and then fetches the account again. A successful fetch
 * stores the new account data in the model and closes the screen with result code 200, which
 * DistributorListActivity answers with a saved notice. An error from either request stops the
 * button's progress and shows a generic error dialog, and the screen stays open.
 */
package com.philips.src.nightbalance.dashboard.distributor

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.ProfileApi
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.onboarding.AddDistributorActivity
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

class SelectDistributorSettingActivity : AddDistributorActivity() {

    @Inject
    lateinit var profileApi: ProfileApi
    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setUpHeader()
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setText(R.string.Save)
        // Stays disabled until enableNextButton runs.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled = false
        findViewById<LinearLayout>(R.id.pageIndicator).visibility = View.GONE
    }
    
    private fun setUpHeader() {
        findViewById<RelativeLayout>(R.id.lunoaToolbar).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.onboardingHeader).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.settingsHeader).visibility = View.VISIBLE
        findViewById<View>(R.id.settingBackButton).setOnClickListener {
            finish()
        }
    }
    
    override fun enableNextButton() {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).isEnabled = true
        // On this screen a tap saves the selection; the listener is set again each time this
        // method runs.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).setOnClickListener {
            saveChangesAndClose()
        }
    }

    private fun saveChangesAndClose() {
        findViewById<ProgressButtonBorderless>(R.id.nextButton).showProgress()
        val updateAccountRequest = UpdateAccountRequestDto()
        // Null when onboardingDto holds no chosen distributor, and the request then carries a null
        // distributor.
        updateAccountRequest.distributor = model.onboardingDto?.distributor?.id
        setDisposable(updateAccountApi.updateAccount(updateAccountRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> handleUpdateAccount_success(response) },
                { error -> handleUpdateAccount_failure(error) }
            )
        )
    }

    private fun handleUpdateAccount_success(response: Response<AccountDataResponseDto>) {
        // A non-200 reply is thrown as an HttpException instead of going on to reload the account.
        if (response.code() != 200) {
            throw HttpException(response)
        }
        // The account is fetched after the update, so the model holds the server's data before the
        // screen closes.
        refreshAccountData()
    }

    private fun refreshAccountData() {
        setDisposable(profileApi.getAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> handleGetAccount_success(response) },
                { error -> handleUpdateAccount_failure(error) }
            ))
    }

    private fun handleGetAccount_success(response: Response<AccountDataResponseDto>) {
        // Progress stops before the status check, so a non-200 reply also clears the spinner.
        findViewById<ProgressButtonBorderless>(R.id.nextButton).stopProgress()
        if (response.code() != 200) {
            throw HttpException(response)
        }
        // Unlike DistributorListActivity, which keeps the old data on a null body, a null body
        // here sets the account data to null.
        model.accountData = response.body()
        // Matches the resultCode == 200 check in DistributorListActivity.onActivityResult.
        setResult(200)
        finish()
    }

    private fun handleUpdateAccount_failure(error: Throwable) {
        Logger.e(SelectDistributorSettingActivity::class.java.simpleName, error.message)
        findViewById<ProgressButtonBorderless>(R.id.nextButton).stopProgress()
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    override fun skipAddingDistributor() {
        // Closes without setting a result, so the caller shows no saved notice.
        finish()
    }
}
