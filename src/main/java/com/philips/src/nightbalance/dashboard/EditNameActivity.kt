/*
 * Lets the user edit first and last name. The fields are prefilled from model.accountData, and
 * text watchers keep the save button enabled only while both fields hold text. Saving trims both
 * values into an UpdateAccountRequestDto, sends it through updateAccountApi on an IO thread and
 * handles the result on the main thread. On a 200 the returned account data replaces the model's
 * copy and is persisted before a dialog closes the screen, and any error shows a generic alert and
 * is logged.
 */
package com.philips.src.nightbalance.dashboard

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.ProfileApi
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.UpdateAccountRequestDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_name.*
import retrofit2.HttpException
import retrofit2.Response

class EditNameActivity : DisposableActivity() {

    @Inject
    lateinit var profileApi: ProfileApi

    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_name)

        (this.application as LunoaApplication).component.inject(this)

        // accountData may be null, and then both fields receive null text and start empty.
        val accountData = model.accountData

        input_name.setText(accountData?.firstName)
        input_surname.setText(accountData?.lastName)

        // The click reads untrimmed text, and trimming happens inside updateName.
        saveButton.setOnClickListener {
            val name = input_name.text.toString()
            val surname = input_surname.text.toString()
            updateName(name, surname)
        }

        // Called once here because the watchers are attached afterwards and do not fire for the
        // prefilled text, so a stored empty last name leaves the button disabled from the start.
        controlConfirmButtonState()
        addTextWatchers()
    }

    /**
     * Does not recheck emptiness, so any strings passed in are sent after trimming.
     */
    fun updateName(firstName: String, secondName: String) {
        saveButton.showProgress()
        val updateRequest = UpdateAccountRequestDto()
        updateRequest.firstName = firstName.trim()
        updateRequest.lastName = secondName.trim()

        setDisposable(updateAccountApi.updateAccount(updateRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleNameChange_success(response) },
                { error -> handleNameChange_error(error) }))
    }

    private fun handleNameChange_success(response: Response<AccountDataResponseDto>) {
        if(response.code() == 200) {
            saveButton.stopProgress()
            // The cached account data is replaced by the server's returned body, not by the typed
            // values, before the model is persisted.
            model.accountData = response.body()
            storageManager.saveModel(model)
            AlertFactory.showDialog(
                this, R.string.SavedNotificationTitle,
                R.string.SavedNotification, DialogInterface.OnClickListener { _, _ ->
                    this.finish()
                }, false)
        } else {
            // A non-200 response is rethrown as an HttpException from within the success callback.
            throw HttpException(response)
        }
    }

    /**
     * Every failure, HTTP or not, takes this same path of a generic dialog plus a log line.
     */
    private fun handleNameChange_error(e: Throwable) {
        saveButton.stopProgress()
        AlertFactory.showSomethingWentWrongDialog(this)
        Logger.e(EditNameActivity::class.java.simpleName, e.message)
    }

    private fun addTextWatchers() {
        // Only onTextChanged acts, so each edit in either field re-evaluates the button state.
        input_name.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                controlConfirmButtonState()
            }
        })
        input_surname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                controlConfirmButtonState()
            }
        })
    }

    private fun controlConfirmButtonState() {
        // Length counts raw characters, so "Ann" with an empty surname disables the button, while
        // a single space counts as text and enables it.
        saveButton.setEnabled(
            input_name.text.toString().length > 0 &&
                    input_surname.text.toString().length > 0)
    }

}
