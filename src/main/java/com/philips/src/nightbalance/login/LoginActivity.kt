/*
 * Runs the sign-in screen. A PGP key is generated for the entered login off the main thread and
 * sent with the credentials to the login endpoint. The login response picks one of several paths:
 * an email verification dialog, account reactivation, the password-expired screen, or an account
 * fetch that stores the model and opens the dashboard or onboarding. Every network result comes
 * back on the main thread, where the progress button is stopped and dialogs are shown. A
 * process-wide counter of 403 responses per login chooses an escalating lock-out message.
 */
package com.philips.src.nightbalance.login

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

import androidx.appcompat.widget.AppCompatEditText

import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.LoginApi
import com.philips.src.nightbalance.api.ProfileApi
import com.philips.src.nightbalance.dashboard.MainActivity
import com.philips.src.nightbalance.dto.AccountDataResponseDto
import com.philips.src.nightbalance.dto.LoginRequestDto
import com.philips.src.nightbalance.dto.LoginResponseDto
import com.philips.src.nightbalance.dto.ResendRegistrationEmailRequestDto
import com.philips.src.nightbalance.encryption.PgpTransportEncryptionEngine
import com.philips.src.nightbalance.logger.Logger
import com.philips.src.nightbalance.onboarding.OnboardingIntroActivity
import com.philips.src.nightbalance.views.AlertFactory
import com.philips.src.nightbalance.views.ProgressButton

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import retrofit2.HttpException
import retrofit2.Response

class LoginActivity : DisposableActivity() {

    /**
     * Filled by the application component in onCreate; these are lateinit, so using them before
     * that injection throws.
     */
    @Inject lateinit var loginApi: LoginApi
    @Inject lateinit var pgpEngine: PgpTransportEncryptionEngine
    @Inject lateinit var profileApi: ProfileApi

    /**
     * Held apart from setDisposable so that onDestroy can cancel a key generation that is still
     * running.
     */
    private var keyGeneration: Disposable? = null

    /**
     * Kept in the companion object, so counts outlive a recreated activity and last for the
     * process; keys are lower-cased, so "User@Mail" and "user@mail" share one count.
     */
    companion object {
        // Number of locked-out login responses per lower-cased login
        private val loginAttempts = HashMap<String, Int>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        (application as LunoaApplication).component.inject(this)

        // The listeners are set only after injection, so a click can never reach signIn before the
        // injected APIs exist.
        findViewById<Button>(R.id.forgotPasswordButton).setOnClickListener {
            openForgotPasswordActivity()
        }
        // Progress starts before signIn, and the handlers below stop it again when a result ends
        // the attempt.
        findViewById<ProgressButton>(R.id.confirmButton).setOnClickListener {
            findViewById<ProgressButton>(R.id.confirmButton).showProgress()
            signIn()
        }

        // Also disables the confirm button until both fields hold text.
        addTextListeners()
    }

    fun openForgotPasswordActivity(){
        startActivity(Intent(this,ForgotPasswordActivity::class.java))
    }

    /**
     * Both fields are trimmed, so leading or trailing spaces in the password are dropped before
     * the request is built; only the username is passed to generateKey.
     */
    private fun signIn() {

        val username = findViewById<AppCompatEditText>(R.id.input_email).text.toString().trim()
        val password = findViewById<AppCompatEditText>(R.id.input_password).text.toString().trim()

        // Key generation runs on the io scheduler, off the main thread. The key is handed back on
        // the main thread, where the login request is built from it; a failure ends like a failed
        // login. It is disposed with the screen.
        keyGeneration = Single
                .fromCallable({pgpEngine.generateKey(username)})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({key ->
                    this.keysGenerated(username,password,key)
                }, { error -> handleLogin_error(error) })
    }

    override fun onDestroy() {
        super.onDestroy()
        keyGeneration?.dispose()
    }

    /**
     * Retrofit's Response wraps non-2xx codes, so handleLogin_success sees every HTTP status,
     * while transport failures go to handleLogin_error.
     */
    private fun keysGenerated(login:String,password:String,encryptionKey:String) {
        val request = LoginRequestDto(login,password,encryptionKey)
        setDisposable(loginApi.login(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                { result -> handleLogin_success(result,login,password)},
                { error ->  handleLogin_error(error) }
        ))
    }


    /**
     * Dispatches on status: 200 walks the account state checks, 403 counts a lock-out, and any
     * other code throws HttpException from inside the subscriber.
     */
    private fun handleLogin_success(result: Response<LoginResponseDto>,login:String,password: String) {

        if (result.code() == 200) {

            // A successful login resets the counts for every login, not only this one.
            loginAttempts.clear()

            val responseDto = result.body()

            if (responseDto != null) {
                if (!responseDto.emailVerified) {
                    findViewById<ProgressButton>(R.id.confirmButton).stopProgress()
                    showVerifyEmailDialog()
                } else {

                    // The token is stored before the active check, so it is already saved when the
                    // reactivation dialog fires its requests.
                    storageManager.saveToken(responseDto.token)

                    if (!responseDto.active) {
                        findViewById<ProgressButton>(R.id.confirmButton).stopProgress()
                        showReactivateAccountDialog()
                    } else {

                        // Recorded here so that openMainOrOnboardingActivity can later choose
                        // onboarding.
                        model.isFirstLogin = responseDto.firstLogin

                        // A value of 0 or below, for example -3, opens the password change screen
                        // with the trimmed password; 1 or more continues to the account fetch.
                        if (responseDto.daysUntilExpiration <= 0) {
                            findViewById<ProgressButton>(R.id.confirmButton).stopProgress()
                            openPasswordExpiredActivity(password)
                        } else {
                            setDisposable(profileApi.getAccount()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                    {result -> handleGetAccount_success(result)},
                                    {error -> handleGetAccount_failure(error)}
                            ))
                        }
                    }
                }
            }
        } else if (result.code() == 403) {
            findViewById<ProgressButton>(R.id.confirmButton).stopProgress()
            showAccountLockOutMessage(login)
        } else {
            findViewById<ProgressButton>(R.id.confirmButton).stopProgress()
            throw HttpException(result)
        }
    }

    private fun showAccountLockOutMessage(login:String) {

        // Example: the first 403 for "User@Mail" stores 1 under "user@mail" and shows LoginError1,
        // the second shows LoginError2, and the third and every later one show LoginError3.
        var attempts = LoginActivity.loginAttempts.getOrElse(login.toLowerCase(),{0})
        attempts += 1

        LoginActivity.loginAttempts[login.toLowerCase()] = attempts

        // Starts at 0, but attempts is at least 1 here, so one branch always sets a real string
        // resource.
        var message = 0
        when {
            attempts==1 -> {message = R.string.LoginError1}
            attempts==2 -> {message = R.string.LoginError2}
            attempts>=3 -> {message = R.string.LoginError3}
        }

        AlertFactory.showDialog(this,
                title = getString(R.string.LoginErrorTitle),
                description = getString(message),
                okListener = DialogInterface.OnClickListener { _, _ ->  })
    }

    private fun handleGetAccount_success(result: Response<AccountDataResponseDto>) {

        // Progress is stopped first, whatever the status.
        findViewById<ProgressButton>(R.id.confirmButton).stopProgress()

        if (result.code() == 200) {
            val data = result.body()
            if (data != null) {
                model.accountData = data
                storageManager.saveModel(model)
                // finishAffinity closes this activity and those below it in the task, so Back from
                // the next screen does not return to login; startActivity still works because this
                // activity is not yet destroyed.
                finishAffinity()
                openMainOrOnboardingActivity()
            }
        } else {
            throw HttpException(result)
        }
    }

    private fun openMainOrOnboardingActivity() {
        // Only an explicit true opens onboarding; any other value opens MainActivity.
        val nextActivity = if (model.isFirstLogin==true) OnboardingIntroActivity::class.java else MainActivity::class.java
        startActivity(Intent(this, nextActivity))
    }

    /**
     * Removes the token saved in handleLogin_success, so a login that could not load the account
     * leaves no stored token. Only an HttpException shows a dialog; other errors, such as I/O
     * failures, are only logged.
     */
    private fun handleGetAccount_failure(error: Throwable) {
        findViewById<ProgressButton>(R.id.confirmButton).stopProgress()
        val isDeleted = storageManager.deleteToken()
        Logger.i(LoginActivity::class.java.simpleName, "Token is deleted "+isDeleted)
        Logger.e(LoginActivity::class.java.simpleName, "Couldn't get accout data from backend. Login aborted.")
        if (error is HttpException) {
            AlertFactory.showSomethingWentWrongDialog(this)
        }
    }

    /**
     * The password is passed under the "oldPassword" extra key.
     */
    private fun openPasswordExpiredActivity(oldPassword:String) {
        val intent = Intent(this, PasswordExpiredActivity::class.java)
        intent.putExtra("oldPassword", oldPassword)
        startActivity(intent)
    }

    /**
     * Receives both key generation failures and login transport errors; the whole throwable is
     * logged.
     */
    private fun handleLogin_error(error: Throwable) {
        findViewById<ProgressButton>(R.id.confirmButton).stopProgress()
        Logger.e(LoginActivity::class.java.simpleName,"Login error",error)
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun showReactivateAccountDialog() {

        // flatMap fetches the account only after reactivateAccount succeeds, and only the account
        // response reaches the handlers; Cancel just closes the dialog.
        val reactivateAccountOnClickListener = DialogInterface.OnClickListener { dialog, which ->
            setDisposable(
                    loginApi.reactivateAccount()
                            .flatMap { profileApi.getAccount() }
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                    { response -> handleAccountReactivated_success(response)},
                    {error -> handleAccountReactivated_failure(error)}
                    )
            )
        }
        val cancelListener = DialogInterface.OnClickListener { _, _ -> }

        AlertFactory.showDialog(this,
                R.string.ReactivateAccountNotification1Title,
                R.string.ReactivateAccountNotification1,
                R.string.Reactivate,
                reactivateAccountOnClickListener,
                R.string.Cancel,
                cancelListener)

    }

    /**
     * Saves the refreshed account, then shows the confirmation dialog whose OK opens the next
     * screen, then calls AlertFactory.shouldShowPairingDialog.
     */
    internal fun handleAccountReactivated_success(response: Response<AccountDataResponseDto>) {
        if (response.code() == 200) {
            model.accountData = response.body()
            storageManager.saveModel(model)
            showAccountReactivatedDialog()
            AlertFactory.shouldShowPairingDialog()
        } else {
            throw HttpException(response)
        }
    }

    internal fun handleAccountReactivated_failure(error: Throwable) {
        Logger.e(LoginActivity::class.java.simpleName,error.message)
        // Deleting the token leaves the user signed out after a failed reactivation.
        this.storageManager.deleteToken()
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun showAccountReactivatedDialog() {
        AlertFactory.showDialog(this,
                R.string.AccountReactivatedNotificationTitle,
                R.string.AccountReactivatedNotification,
                DialogInterface.OnClickListener { _, _ ->
                    openMainOrOnboardingActivity()
                })
    }

    private fun showVerifyEmailDialog() {

        // ResendLink reads the email field when it is clicked, so any edits made after login are
        // used; OK only closes the dialog.
        val resendEmailClickListener = DialogInterface.OnClickListener { _, _ ->
            val email = findViewById<AppCompatEditText>(R.id.input_email).text.toString().trim()
            setDisposable(
                    loginApi.resendRegistrationEmail(ResendRegistrationEmailRequestDto(email))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    { response -> handleEmailSent(response) },
                                    { error -> handleEmailNotSent(error) }
                            )
            )
        }
        val emailSentInformativeDialogOnClickListener = DialogInterface.OnClickListener { _, _ -> }

        AlertFactory.showDialog(this,
                R.string.VerifyEmailNotification1Title,
                R.string.VerifyEmailNotification1,
                R.string.OK,
                emailSentInformativeDialogOnClickListener,
                R.string.ResendLink,
                resendEmailClickListener)
    }

    internal fun handleEmailNotSent(error: Throwable) {
        Logger.e(LoginActivity::class.java.simpleName,error.message)
        AlertFactory.showSomethingWentWrongDialog(this)
    }

    private fun showVerifyEmailInformativeDialog() {
        // The trimmed email is substituted into the format string of VerifyEmailNotification2.
        val email = findViewById<AppCompatEditText>(R.id.input_email).text.toString().trim()
        AlertFactory.showDialog(this,
                getString(R.string.VerifyEmailNotification2Title),
                String.format(getString(R.string.VerifyEmailNotification2),email),
                DialogInterface.OnClickListener { _, _ -> })
    }

    internal fun handleEmailSent(response: Response<Void>) {
        // Only a 200 leads to the confirmation dialog; other codes throw HttpException.
        if (response.code() == 200) {
            showVerifyEmailInformativeDialog()
        } else {
            throw HttpException(response)
        }
    }

    /**
     * The button starts disabled, and both watchers apply the same rule after every edit: it is
     * enabled only when neither field is empty. The check uses the raw text, so a field holding
     * only spaces counts as filled, even though signIn trims it.
     */
    private fun addTextListeners() {
        val btn  = findViewById<ProgressButton>(R.id.confirmButton)
        btn.isEnabled=false
        findViewById<AppCompatEditText>(R.id.input_email).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both fields are read afresh rather than using s, so an edit to this field is
                // checked against the other field's current text.
                findViewById<ProgressButton>(R.id.confirmButton).isEnabled = (findViewById<AppCompatEditText>(R.id.input_password).text.isNullOrEmpty()==false&&findViewById<AppCompatEditText>(R.id.input_email).text.isNullOrEmpty()==false)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        findViewById<AppCompatEditText>(R.id.input_password).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<ProgressButton>(R.id.confirmButton).isEnabled = (findViewById<AppCompatEditText>(R.id.input_password).text.isNullOrEmpty()==false&&findViewById<AppCompatEditText>(R.id.input_email).text.isNullOrEmpty()==false)
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
    }
}
