/*
 * Screen that asks for an email and requests a password reset through the injected LoginApi.
 * Injection runs before the layout is set and the input is wired, so loginApi is ready before any
 * click can submit. The confirm button stays disabled until the field holds text. Pressing it
 * shows progress and sends the trimmed email on an IO thread, with results handled on the main
 * thread and the subscription handed to setDisposable. A 200 response shows a check-your-email
 * dialog, and any other response is raised as an HttpException.
 */
package com.philips.src.nightbalance.login

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.api.LoginApi
import com.philips.src.nightbalance.dto.ForgotPasswordRequestDto
import com.philips.src.nightbalance.views.AlertFactory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_forgot_password.*
import retrofit2.HttpException
import retrofit2.Response

class ForgotPasswordActivity : DisposableActivity() {

	@Inject
	lateinit var loginApi: LoginApi

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		(application as LunoaApplication).component.inject(this)

		setContentView(R.layout.activity_forgot_password)

		setupEmailInput()
	}

	private fun setupEmailInput() {

		confirmButton.isEnabled = false

		confirmButton.setOnClickListener { submitEmail() }

		input_email.addTextChangedListener(object : TextWatcher {
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
				s?.let {
					// Any non-empty text enables the button, so input of only spaces passes here
					// and is trimmed to an empty address at submit.
					confirmButton.isEnabled = it.isNotEmpty()
				}
			}

			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

			override fun afterTextChanged(s: Editable?) {}
		})
	}

	fun submitEmail() {
		val email = input_email.text.toString().trim()

		confirmButton.showProgress()
		loginApi.resetPassword(ForgotPasswordRequestDto(email))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe({ handleSuccess(it) }, { handleError(it) })
				.also(this::setDisposable)
	}

	private fun handleSuccess(response: Response<Void>) {
		if (response.code() == 200) {

			confirmButton.stopProgress()

			// The address is read again from the field, so the dialog shows the text present when
			// the response arrives.
			val email = input_email.text.toString().trim()
			val title = getString(R.string.CheckYourEmailNotificationTitle)
			val message = String.format(getString(R.string.CheckYourEmailNotification), email)

			AlertFactory.showDialog(this, title, message, DialogInterface.OnClickListener { _, _ -> })
		} else {
			throw HttpException(response)
		}
	}

	private fun handleError(error: Throwable) {
		confirmButton.stopProgress()

		// 409 shows the invalid-email dialog. Other HTTP codes and non-HTTP failures show the
		// unable-to-connect dialog.
		if (error is HttpException && error.code() == 409) {
			confirmButton.stopProgress()
			AlertFactory.showDialog(this, R.string.InvalidEmailErrorTitle, R.string.InvalidEmailError1, DialogInterface.OnClickListener { _, _ -> })
		} else {
			AlertFactory.showSomethingWentWrongDialog(this)
		}
	}
}
