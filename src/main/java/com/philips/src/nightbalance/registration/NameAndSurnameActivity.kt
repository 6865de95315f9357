/*
 * Collects a first and last name, writes them trimmed into the pending registrationData, and
 * submits that object to create the account. Text watchers on both fields re-run
 * controlConfirmButtonState on every change, so the button is enabled only while both names are
 * non-blank. A click sends registrationData through registerApi.createAccount on an IO thread and
 * handles the outcome on the main thread. Success requires a 204, after which registrationData is
 * cleared and AccountCreatedActivity opens; any error is logged and shown as a generic dialog.
 */
package com.philips.src.nightbalance.registration

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.RegisterApi
import com.philips.src.nightbalance.consent.ConsentStorageController
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_name_surname.*
import retrofit2.HttpException
import retrofit2.Response

class NameAndSurnameActivity : DisposableActivity() {
    @Inject
    lateinit var consentStorageController: ConsentStorageController
    @Inject
    lateinit var registerApi: RegisterApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_surname)
        (application as LunoaApplication).component.inject(this)

        addConfirmButtonListener()
        addTextWatchers()
    }

    private fun addConfirmButtonListener() {
        // This runs once here, before any text watcher fires, so the button starts disabled while
        // both fields are empty.
        controlConfirmButtonState()
        confirmButton.setOnClickListener {
            // When registrationData is null the click does nothing: no progress is shown and no
            // request is sent.
            model.registrationData?.run {
                firstName = input_name.text.toString().trim()
                lastName = input_surname.text.toString().trim()

                confirmButton.showProgress()

                // Here this is the registrationData object itself, so the names set above are sent
                // together with fields set earlier, such as the username from
                // EmailAddressActivity.
                setDisposable(registerApi.createAccount(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ handleSuccess(it) }, { handleError(it) }))
            }
        }
    }

    private fun handleSuccess(response: Response<Void>) {
        // Account creation succeeds only with a 204; even a 200 or a 201 is rethrown as an
        // HttpException.
        if (response.code() != 204)
        {
            throw HttpException(response)
        }

        confirmButton.stopProgress()
        // Once this is cleared, a repeated click finds registrationData null and sends nothing.
        model.registrationData = null

        openAccountCreatedActivity()
    }

    private fun handleError(error: Throwable?) {
        confirmButton.stopProgress()
        Logger.e(NameAndSurnameActivity::class.java.simpleName, error?.message)

        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun addTextWatchers() {
        input_name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                controlConfirmButtonState()
            }
        })

        input_surname.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                controlConfirmButtonState()
            }
        })
    }

    private fun controlConfirmButtonState() {
        // The values are sent trimmed, so spaces alone count as empty.
        confirmButton.isEnabled = input_name.text.toString().isNotBlank() &&
            input_surname.text.toString().isNotBlank()
    }

    private fun openAccountCreatedActivity() {
        startActivity(Intent(this, AccountCreatedActivity::class.java))
    }
}
