/*
 * Collects an email address typed twice, checks it locally, asks the server whether it is free,
 * then stores it as the username and opens PasswordActivity. A click runs goNext, which checks
 * that the two fields match. checkIfEmailIsCorrect then checks the format, and
 * checkIfEmailIsRegistered calls registerApi on an IO thread and handles the result on the main
 * thread. The confirm button shows progress during the request, and both handlers stop it.
 * registerApi is injected in onCreate, so it is set before any click can reach it.
 */
package com.philips.src.nightbalance.registration

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.RegisterApi
import com.philips.src.nightbalance.dto.CheckEmailRequestDto
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_email_address.*
import retrofit2.HttpException
import retrofit2.Response

class EmailAddressActivity : DisposableActivity() {
    @Inject
    lateinit var registerApi: RegisterApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_address)

        (application as LunoaApplication).component.inject(this)
        confirmButton.setOnClickListener { goNext() }
        // The button is enabled from the start, so all validation happens on click rather than
        // while typing.
        confirmButton.isEnabled = true
    }

    private fun checkIfEmailsAreTheSame(): Boolean {
        val email = input_email.text.toString()
        val email2 = input_email_confirm.text.toString()
        return email == email2
    }

    private fun checkIfEmailIsRegistered() {
        val username = input_email.text.toString()

        confirmButton.showProgress()

        setDisposable(registerApi.checkEmail(CheckEmailRequestDto(username))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ handleSuccess(it) }, { handleError(it) }))
    }

    private fun handleError(error: Throwable?) {
        confirmButton.stopProgress()

        // Only a 409 from the server means the address is already taken; any other failure just
        // stops the progress and shows no message.
        if (error is HttpException && error.code() == 409) {
            showEmailAlreadyUsedDialog()
        }
    }

    private fun showEmailAlreadyUsedDialog() {
        AlertFactory.showDialog(this, R.string.EmailErrorTitle, R.string.EmailError1,
            DialogInterface.OnClickListener { _, _ -> })
    }

    private fun handleSuccess(response: Response<Void>) {
        // Only a 200 counts as a free address; any other code is rethrown as an HttpException
        // before progress is stopped.
        if (response.code() != 200) throw HttpException(response)

        confirmButton.stopProgress()

        // If registrationData is null, run is skipped, so no username is stored and
        // PasswordActivity is not opened.
        model.registrationData?.run {
            username = input_email.text.toString()
            openPasswordActivity()
        }
    }

    private fun goNext() {
        if (checkIfEmailsAreTheSame()) {
            checkIfEmailIsCorrect()
        } else {
            AlertFactory.showDialog(this, R.string.EmailErrorTitle, R.string.EmailError2,
                DialogInterface.OnClickListener { _, _ -> })
        }
    }

    private fun checkIfEmailIsCorrect() {
        val email = input_email.text.toString()
        val email2 = input_email_confirm.text.toString()

        if (isEmail(email) && isEmail(email2) && email.isNotEmpty() && email2.isNotEmpty()) {
            checkIfEmailIsRegistered()
        } else {
            AlertFactory.showDialog(this, R.string.EmailErrorTitle, R.string.EmailError3,
                DialogInterface.OnClickListener { _, _ -> })
        }
    }

    private fun openPasswordActivity() {
        startActivity(Intent(this, PasswordActivity::class.java))
    }

    fun isEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
