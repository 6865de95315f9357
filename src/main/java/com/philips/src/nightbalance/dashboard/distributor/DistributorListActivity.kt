/*
 * Shows the account's current distributor, or an entry for adding one, and lets the user remove
 * it. Adding opens SelectDistributorSettingActivity for a result, and a result code of 200 brings
 * up a saved notice. Removing runs two chained requests: a removal call, then a fresh account
 * fetch whose body goes into the model, is persisted and is used to redraw the cards. While these
 * run, the remove button is swapped for a progress bar, and it is restored when they finish or
 * fail. The cards are rebuilt in onResume, so they reflect the model each time the screen comes
 * back to the foreground.
 */
package com.philips.src.nightbalance.dashboard.distributor

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.ProfileApi
import com.philips.src.nightbalance.api.RemoveDistributorApi
import com.philips.src.nightbalance.dashboard.FotaListener
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.OnboardingDto
import com.philips.src.nightbalance.dto.RemoveDistributorDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

class DistributorListActivity : FotaListener() {

    @Inject
    lateinit var profileApi: ProfileApi
    @Inject
    lateinit var removeDistributorApi: RemoveDistributorApi

    /**
     * Request code that ties the selection screen's result back to onActivityResult.
     */
    private val addDistributorRequestCode = 2;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject (this)
        setContentView(R.layout.activity_add_distributor_setting)
    }
    
    override fun onResume() {
        super.onResume()
        setUpCardView()
    }
    
    private fun setUpCardView() {
        val distributor = model.accountData?.distributor
        // Exactly one of the two cards is visible. A distributor with a non-null id shows the
        // distributor card, and anything else (no account data, no distributor, or a distributor
        // without an id) shows the add card.
        findViewById<CardView>(R.id.distributorCardView).visibility = if (distributor?.id != null) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.addDistributorCardView).visibility = if (distributor?.id == null) View.VISIBLE else View.GONE

        findViewById<RelativeLayout>(R.id.addDistributorCardView).setOnClickListener {
            addDistributor()
        }
        // Enabled for any distributor object, even one whose id is null, while the card visibility
        // above also needs an id.
        findViewById<ImageButton>(R.id.removeButton).isEnabled = (distributor != null)
        findViewById<ImageButton>(R.id.removeButton).setOnClickListener {
            showRemoveDistributorAlert()
        }
        findViewById<TextView>(R.id.currentDistributorLabel).text = distributor?.name
    }
    
    private fun addDistributor() {
        // Starts the selection with a fresh onboarding record, so an earlier choice is not carried
        // into the new screen.
        model.onboardingDto = OnboardingDto()
        startActivityForResult(Intent(this, SelectDistributorSettingActivity::class.java), addDistributorRequestCode)
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 200 is the custom result code that SelectDistributorSettingActivity sets only after the
        // account has been updated and reloaded. Its back button and skip path finish without a
        // result, so no dialog appears.
        if (requestCode == addDistributorRequestCode && resultCode == 200) {
            showSavedDialog()
        }
    }
    
    private fun showSavedDialog() {
        AlertFactory.showDialog(this, R.string.SavedNotificationTitle, R.string.SavedNotification, DialogInterface.OnClickListener { dialog, which -> })
    }

    /**
     * The distributor's name fills every single-digit placeholder. For example, "Remove {0}?"
     * becomes "Remove %1s?" and then "Remove North?".
     */
    private fun showRemoveDistributorAlert() {
        // The localized message uses "{0}"-style placeholders; turn them into format specifiers
        val dialog = AlertDialog.Builder(this).setTitle(R.string.RemoveDistributorNotificationTitle)
            .setMessage(String.format(getString(R.string.RemoveDistributorNotification).replace("\\{\\d\\}".toRegex(), "%1s"), model.accountData?.distributor?.name))
            .setPositiveButton(R.string.Remove, { dialog, which -> removeDistributor() })
            .setNegativeButton(R.string.Cancel, { dialog, which -> })
            .create()
        // The font is applied after show(), once the dialog's views exist.
        dialog.show()
        AlertFactory.setAlertFont(this, dialog)
    }
    
    private fun removeDistributor() {
        findViewById<ImageButton>(R.id.removeButton).visibility = View.GONE
        findViewById<ProgressBar>(R.id.removeDistributorProgressBar).visibility = View.VISIBLE
        // Needs a distributor id; the !! throws if it is missing.
        val dto = RemoveDistributorDto(model.accountData?.distributor?.id!!)
        setDisposable(removeDistributorApi.removeDistributor(dto)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> handleRemoveDistributor_success(response) }, { error -> handleRemoveDistributor_failure(error) })
        )
    }
    
    private fun handleRemoveDistributor_success(response: Response<Void>) {
        // A non-200 reply is thrown as an HttpException instead of going on to reload the account.
        if (response.code() != 200) {
            throw HttpException(response)
        }
        // Reloads the account so that the cards are rebuilt from the server's current data.
        getUserAccountData()
    }

    private fun getUserAccountData() {
        // Errors from this fetch share the removal failure handler, which logs, restores the
        // button and shows a generic error dialog.
        setDisposable(profileApi.getAccount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response -> handleGetAccountData_success(response) }, { error -> handleRemoveDistributor_failure(error) })
        )
    }

    private fun handleGetAccountData_success(response: Response<AccountDataResponseDto>) {
        // Hidden before the status check, so the progress bar is also cleared on a non-200 reply.
        hideProgressBar()
        if (response.code() != 200) {
            throw HttpException(response)
        }
        saveDataAndRefresh(response.body())
    }

    private fun saveDataAndRefresh(accountData: AccountDataResponseDto?)  {
        // A null body keeps the previous account data instead of clearing it.
        model.accountData = accountData ?: model.accountData
        // Persisted before the redraw, so the stored model matches what the cards show.
        storageManager.saveModel(model)
        setUpCardView()
    }

    private fun handleRemoveDistributor_failure(error: Throwable) {
        Logger.e(DistributorListActivity::class.java.simpleName, error.message)
        hideProgressBar()
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.removeDistributorProgressBar).visibility = View.GONE
        findViewById<ImageButton>(R.id.removeButton).visibility = View.VISIBLE
    }
}
