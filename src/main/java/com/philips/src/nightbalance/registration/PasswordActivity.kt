package com.philips.src.nightbalance.registration

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatEditText
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.PasswordValidator
import com.philips.src.nightbalance.views.AlertFactory
import kotlinx.android.synthetic.main.activity_password.*

class PasswordActivity : DisposableActivity() {

	//Input types used to show or hide the password inputs
	val Visible: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
	val Hidden: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_password)

		(application as LunoaApplication).component.inject(this)

		// Stays disabled until both fields are non-empty; every text change recomputes this.
		confirmButton.isEnabled = false
		confirmButton.setOnClickListener {

			val currentPassword = this.input_password.text.toString().trim()
			//If password is not valid
			if (!isPasswordValid(currentPassword)) {

				AlertFactory.showDialog(
						this,
						R.string.PasswordTitle,
						R.string.PasswordError2,
						DialogInterface.OnClickListener { _, _ -> }
				)
			//Password is valid
			} else {

				val confirmationPassword = this.input_password_confirm.text.toString()
				//Confirmation password is equal to current password
				if (this.input_password.text.toString() == confirmationPassword) {

					// If the model or its registration data is null, the click does nothing and
					// shows no dialog.
					val registrationData = model?.registrationData
					if (registrationData != null) {
						registrationData.password = currentPassword
						openNameAndSurnameActivity()
					}
			//Confirmation password is different from password -> Error for the user
				} else {

					AlertFactory.showDialog(
							this,
							R.string.PasswordTitle,
							R.string.PasswordError1,
							DialogInterface.OnClickListener { _, _ -> }
					)
				}
			}
		}

		// These are set before the watchers are attached, so any text change already finds them
		// loaded.
		showIn = AnimationUtils.loadAnimation(this, R.anim.show_in)
		showOut = AnimationUtils.loadAnimation(this, R.anim.show_out)

		addShowHideButtonAction()
		addTextWatchersForPassword()
	}
	//Go to <NameAndSurnameActivity> to collect more information to the user
	private fun openNameAndSurnameActivity() {
		startActivity(Intent(this, NameAndSurnameActivity::class.java))
	}
	//PasswordIsValid
	internal fun isPasswordValid(password: String): Boolean {
		return PasswordValidator.validatePassword(password)
	}
	//Listener in "HIDE BY SHOW" button
	private fun addShowHideButtonAction() {
		showPasswordButton.setOnClickListener {
			// The first tap shows the text only if the field's initial input type is exactly
			// Hidden; any other value sends it to the hiding branch.
			if (this.input_password.inputType == Hidden) {
				//Change button text
				this.showPasswordButton.setText(R.string.Hide)
				//Make inputs visible
				this.input_password.inputType = Visible
				this.input_password_confirm.inputType = Visible
			} else {
				//Change button text
				this.showPasswordButton.setText(R.string.Show)
				//Hide inputs
				this.input_password.inputType = Hidden
				this.input_password_confirm.inputType = Hidden
			}
		}
	}
	//Code for TextChangeListener process in the code
	private fun addTextWatchersForPassword() {

		// Builds one watcher per field; each checks only its own field and toggles its own icon.
		val textWatcherPassword: (input: AppCompatEditText, checkIcon: ImageView) -> TextWatcher = { input, checkIcon ->

			object : TextWatcher {
				override fun afterTextChanged(p0: Editable?) {}
				override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
				override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
					//Is enable the confirm button for send the password?
					controlConfirmButton()
					val text = input.text.toString()
					if (isPasswordValid(text)) {
						//Password is valid
						if (checkIcon.visibility != View.VISIBLE) {
							checkIcon.visibility = View.VISIBLE
							checkIcon.startAnimation(showIn)
						}
					} else {
						//Password is invalid
						if (checkIcon.visibility != View.INVISIBLE) {
							checkIcon.visibility = View.INVISIBLE
							checkIcon.startAnimation(showOut)
						}
					}
				}
			}
		}

		this.input_password.addTextChangedListener(textWatcherPassword(this.input_password, this.password_check_icon))
		this.input_password_confirm.addTextChangedListener(textWatcherPassword(this.input_password_confirm, this.password_check_icon_confirmation))
	}
	var showIn: Animation? = null
	var showOut: Animation? = null

	// This checks only for empty fields; validity and matching are checked on click.
	fun controlConfirmButton() {
		//Text from password input
		val passwordText: String = this.input_password.text.toString()
		//Text from password confirmation input
		val confirmPasswordText: String = this.input_password_confirm.text.toString()
		//If both inputs are non-empty
		this.confirmButton.isEnabled = (passwordText.isNotEmpty() && confirmPasswordText.isNotEmpty())
	}
}
