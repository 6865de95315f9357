/*
 * Lets the user change the date of birth held in the shared model from a modal screen that reuses
 * the onboarding date-of-birth layout with its page indicator hidden. onCreate must run
 * setUpDatePicker before setUpSkipThisStepButton, because the picker is filled from
 * model.updateAccountData.dateOfBirth before that value is cleared. The picked date is converted
 * by DateUtils into a backend string and written back only by Save; any other exit leaves
 * dateOfBirth null.
 */
package com.philips.src.nightbalance.onboarding.confirmation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.ModalActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.DateUtils

import java.util.Calendar

import org.joda.time.DateTime

class ChangeDateOfBirthActivity : ModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)
        setContentView(R.layout.activity_date_of_birth)
        setUpDatePicker()
        setUpNextButton()
        setUpSkipThisStepButton()
        findViewById<LinearLayout>(R.id.pageIndicator).visibility = View.GONE

        // Show Actual Date as Max Date
        val datePicker = findViewById<DatePicker>(R.id.datePicker)
        // Capping the picker at the current moment keeps future dates from being chosen.
        datePicker.maxDate = DateTime.now().millis
    }

    /**
     * Runs during onCreate, not on tap, so dateOfBirth is already null while the screen is open;
     * leaving without Save keeps it null.
     */
    private fun setUpSkipThisStepButton() {
        model.updateAccountData?.dateOfBirth = null
        findViewById<Button>(R.id.skipThisStep).setOnClickListener {
            finish()
        }
    }

    private fun setUpNextButton() {
        findViewById<Button>(R.id.nextButton).setText(R.string.Save)
        findViewById<Button>(R.id.nextButton).setOnClickListener { saveChangesAndFinish() }
    }

    /**
     * DatePicker.month is zero-based, the same convention as Calendar.MONTH in setUpDatePicker, so
     * a date read back in unchanged returns the same year, month and day.
     */
    private fun saveChangesAndFinish() {
        model.updateAccountData?.dateOfBirth =
            DateUtils.toBackendFormat(
                DateUtils.getDate(
                    findViewById<DatePicker>(R.id.datePicker).year,
                    findViewById<DatePicker>(R.id.datePicker).month,
                    findViewById<DatePicker>(R.id.datePicker).dayOfMonth
                )
            )
        finish()
    }

    /**
     * With no stored date, the let block is skipped and the picker keeps its default date.
     */
    private fun setUpDatePicker() {
        model.updateAccountData?.dateOfBirth?.let {
            val date = DateUtils.parseBackendDate(it)
            val cal = Calendar.getInstance()
            cal.time = date
            findViewById<DatePicker>(R.id.datePicker).updateDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
        }
    }
}
