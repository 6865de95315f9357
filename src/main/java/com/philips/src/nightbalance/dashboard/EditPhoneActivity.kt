// Written for the missing phone-editing screen, after EditNameActivity.
package com.philips.src.nightbalance.dashboard

import android.content.DialogInterface
import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_phone.*
import retrofit2.HttpException
import retrofit2.Response

/**
 * Screen for editing the account's mobile and landline numbers. It prefills four inputs from the
 * stored account data and, on save, sends them to UpdateAccountApi.
 */
class EditPhoneActivity : DisposableActivity() {

    /**
     * Filled by the component's inject(this) call in onCreate; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_phone)

        (this.application as LunoaApplication).component.inject(this)

        // The model is injected by the component call just above, so this read must stay after it.
        // accountData may be null; the safe calls then pass null to setText, which leaves the
        // inputs empty.
        val accountData = model.accountData

        input_mobile_prefix.setText(accountData?.mobilePhonePrefix)
        input_mobile_number.setText(accountData?.mobilePhone)
        input_landline_prefix.setText(accountData?.phonePrefix)
        input_landline_number.setText(accountData?.phone)

        // Saving is allowed at once, even with unchanged or empty inputs.
        saveButton.isEnabled = true
        saveButton.setOnClickListener {
            updatePhone()
        }
    }

    /**
     * Each input is trimmed before sending, so "  0612  " goes out as "0612". The progress
     * indicator started here is stopped by whichever handler receives the result.
     */
    private fun updatePhone() {
        saveButton.showProgress()
        val updateRequest = UpdateAccountRequestDto()
        updateRequest.mobilePhonePrefix = input_mobile_prefix.text.toString().trim()
        updateRequest.mobilePhone = input_mobile_number.text.toString().trim()
        updateRequest.phonePrefix = input_landline_prefix.text.toString().trim()
        updateRequest.phone = input_landline_number.text.toString().trim()

        // The request runs on the io scheduler, and both handlers run on the main thread because
        // they update views and show dialogs. The subscription is handed to setDisposable from
        // DisposableActivity.
        setDisposable(updateAccountApi.updateAccount(updateRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handlePhoneChange_success(response) },
                { error -> handlePhoneChange_error(error) }))
    }

    private fun handlePhoneChange_success(response: Response<AccountDataResponseDto>) {
        // Only status 200 counts as saved. Any other delivered status, such as 204, is thrown as
        // an HttpException instead of being stored.
        if(response.code() == 200) {
            saveButton.stopProgress()
            // accountData is replaced first, so the model passed to saveModel already holds the
            // server's account data.
            model.accountData = response.body()
            storageManager.saveModel(model)
            // The activity finishes only from this dialog's click listener.
            AlertFactory.showDialog(
                this, R.string.SavedNotificationTitle,
                R.string.SavedNotification, DialogInterface.OnClickListener { _, _ ->
                    this.finish()
                }, false)
        } else {
            throw HttpException(response)
        }
    }

    /**
     * Leaves the screen open with the inputs as typed, so the user can try again. e.message may be
     * null and is logged as it is.
     */
    private fun handlePhoneChange_error(e: Throwable) {
        saveButton.stopProgress()
        AlertFactory.showSomethingWentWrongDialog(this)
        Logger.e(EditPhoneActivity::class.java.simpleName, e.message)
    }
}
