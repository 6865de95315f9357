/*
 * Lets a user whose password has expired choose a new one, then continues into the app. The save
 * button stays disabled until both fields hold text. A click checks that the fields match, pass
 * PasswordValidator and differ from the old password passed in the "oldPassword" intent extra,
 * then sends the change request on an IO thread. A 200 reply stores the returned token and shows a
 * confirmation dialog whose callback fetches the account. Once that fetch succeeds, the model is
 * saved, the task's activities are finished, and onboarding or the dashboard opens.
 */
package com.philips.src.nightbalance.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.ChangePasswordApi
import com.philips.src.nightbalance.api.ProfileApi
import com.philips.src.nightbalance.common.PasswordValidator
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.ChangePasswordRequestDto
import com.philips.src.nightbalance.dto.ChangePasswordResponseDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.onboarding.OnboardingIntroActivity
import com.philips.src.nightbalance.views.AlertFactory

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_password_expired.*

import retrofit2.HttpException
import retrofit2.Response

class PasswordExpiredActivity : DisposableActivity() {
    // Input types for the password fields: visible password text and hidden password text
    private val Visible = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
    private val Hidden = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD


    /**
     * Both APIs are injected in onCreate right after the layout is set, so neither may be touched
     * before that call.
     */
    @Inject
    lateinit var changePasswordApi: ChangePasswordApi
    @Inject
    lateinit var profileApi: ProfileApi


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_expired)
        (application as LunoaApplication).component.inject(this)

        // Starts disabled because only the text watchers set up below enable it, once both fields
        // are non-empty.
        saveButton.isEnabled = false
        saveButton.setOnClickListener {

            // A missing extra falls back to an empty string rather than null.
            val oldPassword = intent.getStringExtra("oldPassword") ?: ""
            val password = input_password.text.toString()
            val passwordConfirm = input_password_confirm.text.toString()
            // The checks run in order: mismatch, then validity, then reuse of the old password.
            // The first that fails shows its dialog and ends the click, so the user sees one error
            // at a time.
            if (passwordConfirm != password) {
                AlertFactory.showDialog(this, R.string.PasswordTitle, R.string.PasswordError1, { _, _ -> })
                return@setOnClickListener
            }

            if (isPasswordValid(password) == false) {
                AlertFactory.showDialog(this, R.string.PasswordTitle, R.string.PasswordError2, { _, _ -> })
                return@setOnClickListener
            }

            if (oldPassword == password) {
                AlertFactory.showDialog(this, R.string.PasswordTitle, R.string.NewPasswordSameError, { _, _ -> })
                return@setOnClickListener
            }
            saveNewPassword(oldPassword, password)
        }

        addShowHideButtonAction()
        addTextWatchersForPassword()
    }

    private fun saveNewPassword(oldPassword: String, newPassword: String) {

        // The progress indicator stays on until one of the two change-password handlers stops it.
        saveButton.showProgress()
        val requestData = ChangePasswordRequestDto(oldPassword, newPassword)
        // Assigning to disposable replaces whatever subscription it held before; the account fetch
        // later overwrites it the same way.
        disposable = changePasswordApi.changePassword(requestData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result -> handleChangePassword_success(result) },
                { error -> handleChangePassword_failure(error) }
            )
    }

    private fun handleChangePassword_success(response: Response<ChangePasswordResponseDto>) {
        saveButton.stopProgress()
        // Only exactly 200 counts as success; any other code, for example 204, is turned into an
        // HttpException.
        if (response.code() == 200) {

            // If the body is null, saveToken receives null.
            storageManager.saveToken(response.body()?.token)
            showSuccessAlert()
        } else {
            throw HttpException(response)
        }
    }

    private fun handleChangePassword_failure(error: Throwable) {

        saveButton.stopProgress()
        // Only HTTP errors show the generic dialog; any other failure, such as a network
        // exception, is only logged.
        if (error is HttpException) {
            AlertFactory.showSomethingWentWrongDialog(this)
        }
        Logger.e(
            PasswordExpiredActivity::class.java.simpleName,
            error.message
        )
    }

    private fun showSuccessAlert() {

        // The account is fetched only inside the dialog's callback, so nothing moves on until that
        // callback runs.
        AlertFactory.showDialog(this, R.string.SavedNotificationTitle, R.string.PasswordSavedNotification) { _, _ ->
            disposable = profileApi.getAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { result -> handleGetAccount_success(result) },
                    { error -> handleGetAccount_failure(error) }
                )
        }
    }

    private fun handleGetAccount_success(
        response: Response<AccountDataResponseDto>) {
        run {
            if (response.code() == 200) {
                val responseData = response.body()
                // If a 200 reply has no body, nothing happens and the user stays on this screen.
                if (responseData != null) {
                    this.model.accountData = responseData
                    storageManager.saveModel(this.model)

                    // finishAffinity closes this activity and those below it in the task before
                    // the next screen starts, so back navigation cannot return here.
                    finishAffinity()
                    openMainOrOnboardingActivity()
                }
            } else {
                throw HttpException(response)
            }
        }
    }

    private fun openMainOrOnboardingActivity() {
        // Comparing with true means a null isFirstLogin counts as not first, which leads to
        // MainActivity.
        val destination =
            if (this.model.isFirstLogin == true) OnboardingIntroActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, destination))
    }


    private fun handleGetAccount_failure(error: Throwable) {

        // Removes the token saved after the password change, so a failed account fetch leaves no
        // stored token behind.
        val tokenIsDeleted = storageManager.deleteToken()
        Logger.i(LoginActivity::class.java.simpleName, "Token is deleted $tokenIsDeleted")
        Logger.e(
            LoginActivity::class.java.simpleName,
            "Couldn't get accout data from backend. Login aborted."
        )
        if(error is HttpException) {
            AlertFactory.showSomethingWentWrongDialog(this)
        }
    }

    private fun isPasswordValid(password: String): Boolean {
        return PasswordValidator.validatePassword(password)
    }


    private fun addShowHideButtonAction() {

        showPasswordButton.setOnClickListener {
            // Only the first field's current type decides the toggle; the confirm field is always
            // set to match it.
            if (input_password.inputType == Hidden) {
                showPasswordButton.setText(R.string.Hide)
                input_password.inputType = Visible
                input_password_confirm.inputType = Visible
            } else {
                showPasswordButton.setText(R.string.Show)
                input_password.inputType = Hidden
                input_password_confirm.inputType = Hidden
            }
        }

    }

    private fun addTextWatchersForPassword() {
        val textWatcher= object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {}
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            // Runs on every edit in either field, so the button state follows each keystroke.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                controlSaveButton()
            }
        }
        input_password.addTextChangedListener(textWatcher)
        input_password_confirm.addTextChangedListener(textWatcher)
    }

    /**
     * Tests only for non-empty fields; matching and validity are checked later, in the click
     * handler.
     */
    fun controlSaveButton() {
        val password= input_password.text.toString()
        val passwordConfirm= input_password_confirm.text.toString()

        saveButton.isEnabled = password.isNotEmpty() && passwordConfirm.isNotEmpty()
    }
}
