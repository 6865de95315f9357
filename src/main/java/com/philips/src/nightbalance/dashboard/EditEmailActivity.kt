/*
 * Lets the user change the account email. The save button checks that the two input fields match,
 * then checks the address format, and each failure shows its own error dialog. When both checks
 * pass, the trimmed address goes to profileApi.changeEmail on an IO thread and the result comes
 * back on the main thread. There a 200 updates and saves the model, then closes the screen once
 * the user dismisses the dialog, while errors restore the button and may show an alert.
 */
package com.philips.src.nightbalance.dashboard

import android.content.DialogInterface
import android.os.Bundle
import android.util.Patterns
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.ProfileApi
import com.philips.src.nightbalance.api.UpdateAccountApi
import com.philips.src.nightbalance.dto.ChangeEmailRequestDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_edit_email.*
import retrofit2.HttpException
import retrofit2.Response

class EditEmailActivity : DisposableActivity() {

    @Inject
    lateinit var profileApi: ProfileApi

    @Inject
    lateinit var updateAccountApi: UpdateAccountApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_email)

        (application as LunoaApplication).component.inject(this)

        // No text watchers are attached here, so the button stays enabled and validation runs only
        // on click.
        saveButton.isEnabled = true
        saveButton.setOnClickListener {
            // The match check runs first, so a mismatch always reports EmailError2, and only two
            // equal entries can reach the EmailError3 format error.
            if (checkIfEmailsAreTheSame()) {
                if (checkIfEmailIsCorrect()) {
                    val email =
                        input_email.text.toString().trim()
                    updateEmail(email)
                } else {
                    AlertFactory.showDialog(
                        this,
                        R.string.EmailErrorTitle,
                        R.string.EmailError3,
                        DialogInterface.OnClickListener { _, _ -> })
                }
            } else {
                AlertFactory.showDialog(
                    this,
                    R.string.EmailErrorTitle,
                    R.string.EmailError2,
                    DialogInterface.OnClickListener { _, _ -> })
            }
        }
    }

    private fun checkIfEmailsAreTheSame(): Boolean {
        val email =
            input_email.text.toString()
        val confirmEmail =
            input_email_confirm.text.toString()
        return email == confirmEmail
    }

    private fun updateEmail(newEmail: String) {
        // The button keeps showing progress until one of the two handlers calls stopProgress.
        saveButton.showProgress()
        setDisposable(profileApi.changeEmail(ChangeEmailRequestDto(newEmail))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> handleEmailChange_success(response)},
                { error -> handleEmailChange_error(error)}
            ))
    }

    private fun handleEmailChange_success(response: Response<Void>) {
        // Any code other than 200 is rethrown as an HttpException from inside this success
        // callback.
        if(response.code() == 200) {
            saveButton.stopProgress()

            // Copies the cached account username into oldEmail before the whole model is persisted
            // through storageManager.
            model.oldEmail = model.accountData?.username
            storageManager.saveModel(model)
            // The dialog gets false as its last argument, and its button listener finishes the
            // activity.
            AlertFactory.showDialog(
                this, R.string.SavedNotificationTitle,
                R.string.SavedEmailNotification, DialogInterface.OnClickListener { _, _ ->
                    this.finish()
                }, false)
        } else {
            throw HttpException(response)
        }
    }

    private fun handleEmailChange_error(error: Throwable) {
        saveButton.stopProgress()
        // An HttpException with code 409 shows EmailError1, while any error that is not an
        // HttpException shows the generic dialog and is logged under this class's simple name.
        when (error) {
            is HttpException -> {
                if (error.code() == 409) {
                    AlertFactory.showDialog(
                        this, R.string.EmailErrorTitle,
                        R.string.EmailError1,
                        DialogInterface.OnClickListener { _, _ -> })
                }
            }
            else -> {
                AlertFactory.showSomethingWentWrongDialog(this)
                Logger.e(EditEmailActivity::class.java.simpleName, error.message)
            }
        }
    }

    private fun checkIfEmailIsCorrect(): Boolean {
        val email = input_email.text.toString().trim()
        val confirmEmail =
            input_email_confirm.text.toString().trim()
        return isEmail(email)
                && isEmail(confirmEmail)
                && email.isNotEmpty()
                && confirmEmail.isNotEmpty()
    }

    /**
     * Uses matches(), so the whole string must be an address, not just contain one.
     */
    fun isEmail(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
