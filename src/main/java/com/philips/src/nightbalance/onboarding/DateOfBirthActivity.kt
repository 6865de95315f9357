/*
 * Lets the user pick a date of birth no later than today, or skip it, and records the result in
 * the shared account update data before moving to the specialist step.
 */
package com.philips.src.nightbalance.onboarding

import android.content.Intent
import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.DateUtils
import kotlinx.android.synthetic.main.activity_date_of_birth.*
import org.joda.time.DateTime

class DateOfBirthActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_date_of_birth)

        nextButton.setOnClickListener { saveAndGoNext() }
        skipThisStep.setOnClickListener { skipAddingDob() }

        datePicker.maxDate = DateTime.now().millis
    }

    private fun saveAndGoNext() {
        // DatePicker reports the month zero-based, and it is passed to getDate unchanged.
        model.updateAccountData?.dateOfBirth = DateUtils.toBackendFormat(
            DateUtils.getDate(
                datePicker.year,
                datePicker.month,
                datePicker.dayOfMonth
            )
        )
        startActivity(Intent(this, AddSpecialistActivity::class.java))
    }


    protected fun skipAddingDob() {
        // Skipping clears any date stored by an earlier visit to this step.
        model.updateAccountData?.dateOfBirth = null
        startActivity(Intent(this, AddSpecialistActivity::class.java))
    }
}
