/*
 * Lets the user edit the first and last name in model.updateAccountData from a modal screen that
 * reuses the onboarding name layout with its page indicator hidden. The inputs are prefilled from
 * the model, and the Save button is enabled only while both fields hold text. Text watchers
 * recheck that after every edit. Save copies both fields back into the model and closes; leaving
 * by other means changes nothing.
 */
package com.philips.src.nightbalance.onboarding.confirmation

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.ModalActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.views.ProgressButtonBorderless

class ChangeNameActivity : ModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_name_surname)
        (application as LunoaApplication).component.inject(this)
        findViewById<LinearLayout>(R.id.pageIndicator).visibility = View.GONE
        setUpInputs()
        setUpConfirmButton()
        // Needed once here because the watchers are attached afterwards, so the prefilled text
        // from setUpInputs never fires them.
        controlConfirmButtonState()
        addTextWatchers()
    }

    private fun setUpInputs() {
        // A null updateAccountData or null names leave the fields empty, which keeps Save
        // disabled.
        findViewById<AppCompatEditText>(R.id.input_name)
            .setText(model.updateAccountData?.firstName)
        findViewById<AppCompatEditText>(R.id.input_surname)
            .setText(model.updateAccountData?.lastName)
    }

    private fun setUpConfirmButton() {
        findViewById<ProgressButtonBorderless>(R.id.confirmButton).setOnClickListener {
            saveChangesAndGoBack()
        }
        findViewById<ProgressButtonBorderless>(R.id.confirmButton).setText(getString(R.string.Save))
    }

    /**
     * If updateAccountData is null, both safe-call assignments are skipped and the screen still
     * closes without storing anything.
     */
    private fun saveChangesAndGoBack() {
        model.updateAccountData?.firstName = findViewById<AppCompatEditText>(R.id.input_name).text.toString()
        model.updateAccountData?.lastName = findViewById<AppCompatEditText>(R.id.input_surname).text.toString()
        finish()
    }

    private fun addTextWatchers() {
        findViewById<AppCompatEditText>(R.id.input_name).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                controlConfirmButtonState()
            }
        })

        findViewById<AppCompatEditText>(R.id.input_surname).addTextChangedListener(object :
            TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                controlConfirmButtonState()
            }
        })
    }

    /**
     * Only length is checked, so a single space in each field, " " and " ", already enables Save
     * and is stored unchanged.
     */
    private fun controlConfirmButtonState() {
        findViewById<ProgressButtonBorderless>(R.id.confirmButton).isEnabled =
            findViewById<AppCompatEditText>(R.id.input_name).text.toString().length > 0 &&
                findViewById<AppCompatEditText>(R.id.input_surname).text.toString().length > 0
    }
}
