/*
 * Lets the user change their password by checking three text fields locally and, if they pass,
 * sending the current and new password to the change-password API. The save button runs
 * validateAndUpdatePassword, which either shows one of three error dialogs or calls
 * updatePassword. updatePassword shows progress on the button and subscribes to the request on the
 * io scheduler, with results delivered on the main thread to a success or a failure handler that
 * each stop the progress. Injection in onCreate must run before changePasswordApi is read. A
 * separate show button switches the new and confirm fields between masked and plain text.
 */
package com.philips.src.nightbalance.dashboard

import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import androidx.appcompat.widget.AppCompatEditText
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.ChangePasswordApi
import com.philips.src.nightbalance.common.PasswordValidator
import com.philips.src.nightbalance.dto.ChangePasswordRequestDto
import com.philips.src.nightbalance.dto.ChangePasswordResponseDto
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButtonBorderless
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import javax.inject.Inject
import retrofit2.HttpException
import retrofit2.Response

class ChangePasswordSettingActivity : DisposableActivity() {

    companion object {
        /**
         * Input type for the new and confirm fields while their text is shown in plain form.
         */
        const val PasswordVisible = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        /**
         * Input type for the same fields while their text is masked.
         */
        const val PasswordHidden = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }

    /**
     * Set by the component injection in onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var changePasswordApi: ChangePasswordApi

    /**
     * Starts false, so the first tap on the show button reveals the text.
     */
    private var showPassword = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_change_password_setting)
        // Listeners are attached after setContentView because findViewById needs the inflated
        // layout.
        findViewById<Button>(R.id.showButton).setOnClickListener { togglePasswordVisibility() }
        findViewById<ProgressButtonBorderless>(R.id.saveButton).setOnClickListener { validateAndUpdatePassword() }
    }

    private fun validateAndUpdatePassword() {
        val currentPassword = findViewById<AppCompatEditText>(R.id.currentPasswordInput).text.toString()
        val newPassword = findViewById<AppCompatEditText>(R.id.newPasswordInput).text.toString()
        val confirmPassword = findViewById<AppCompatEditText>(R.id.confirmPasswordInput).text.toString()
        val isValidCriteria = PasswordValidator.validatePassword(newPassword)
        val arePasswordsSame = confirmPassword == newPassword

        // The checks run in this order and only the first failing one shows a dialog, so a
        // password that fails the criteria gets the criteria alert even if the confirmation also
        // differs.
        when {
            isValidCriteria.not() -> showCriteriaAlert()
            arePasswordsSame.not() -> showDifferentPassswordsAlert()
            // Reached only when the new password meets the criteria and matches its confirmation.
            newPassword == currentPassword -> showSameAsOldPasswordAlert()
            else -> updatePassword()
        }
    }

    private fun showSameAsOldPasswordAlert() {
        AlertFactory.showDialog(
            context = this,
            titleId = R.string.PasswordErrorTitle,
            messageId = R.string.NewPasswordSameError,
            onClickListener = DialogInterface.OnClickListener { _, _ -> }
        )
    }

    private fun showDifferentPassswordsAlert() {
        AlertFactory.showDialog(
            context = this,
            titleId = R.string.PasswordErrorTitle,
            messageId = R.string.PasswordError1,
            onClickListener = DialogInterface.OnClickListener { _, _ -> }
        )
    }

    private fun showCriteriaAlert() {
        AlertFactory.showDialog(
            context = this,
            titleId = R.string.PasswordErrorTitle,
            messageId = R.string.PasswordError2,
            onClickListener = DialogInterface.OnClickListener { _, _ -> }
        )
    }

    private fun updatePassword() {
        // Progress starts before the request is made, and each result handler calls stopProgress.
        findViewById<ProgressButtonBorderless>(R.id.saveButton).showProgress()

        // The fields are read again here rather than passed in from validation, and the confirm
        // field is not sent.
        val currentPassword = findViewById<AppCompatEditText>(R.id.currentPasswordInput).text.toString()
        val newPassword = findViewById<AppCompatEditText>(R.id.newPasswordInput).text.toString()
        val request = ChangePasswordRequestDto(currentPassword, newPassword)

        // The request runs on the io scheduler so the network call stays off the main thread, and
        // observeOn brings the handlers back to the main thread so they can touch views.
        setDisposable(
            changePasswordApi.changePassword(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::handleChangePassword_success, ::handleChangePassword_failure)
        )
    }

    private fun handleChangePassword_success(response: Response<ChangePasswordResponseDto>) {
        findViewById<ProgressButtonBorderless>(R.id.saveButton).stopProgress()
        val statusCode = response.code()
        // Only 200 counts as success, so a 201 or 204 falls into the throw. When the body is
        // missing, null is passed to saveToken.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            storageManager.saveToken(response.body()?.token)
        } else {
            throw HttpException(response)
        }
        // Reached only for a 200 response, because every other code throws first.
        showSuccessAlert()
    }

    private fun handleChangePassword_failure(error: Throwable) {
        findViewById<ProgressButtonBorderless>(R.id.saveButton).stopProgress()
        if (error is HttpException) {
            // Only a 409 response gets a dialog saying the current password is incorrect. Other
            // errors show no dialog and are only logged.
            if (error.code() == HttpURLConnection.HTTP_CONFLICT) {
                AlertFactory.showDialog(
                    context = this,
                    titleId = R.string.PasswordTitle,
                    messageId = R.string.CurrentPasswordIncorrect,
                    onClickListener = DialogInterface.OnClickListener { _, _ -> }
                )
            }
        }
        // Runs for every failure, including the 409 case that already showed a dialog.
        Logger.e(ChangePasswordSettingActivity::class.java.simpleName, error.message)
    }

    private fun showSuccessAlert() {
        // The dialog cannot be cancelled and its button calls finish, so after a successful save
        // the screen closes only through that button.
        AlertFactory.showDialog(
            context = this,
            titleId = R.string.SavedNotificationTitle,
            messageId = R.string.SavedNotification,
            onClickListener = DialogInterface.OnClickListener { _, _ -> finish() },
            isCancellable = false
        )
    }

    private fun togglePasswordVisibility() {
        // Both fields get the same input type so they stay in step, while the current password
        // field is left unchanged.
        showPassword = showPassword.not()
        findViewById<AppCompatEditText>(R.id.newPasswordInput).inputType = if (showPassword) PasswordVisible else PasswordHidden
        findViewById<AppCompatEditText>(R.id.confirmPasswordInput).inputType = if (showPassword) PasswordVisible else PasswordHidden
        findViewById<Button>(R.id.showButton).text = getString(if (showPassword) R.string.Hide else R.string.Show)
    }
}
