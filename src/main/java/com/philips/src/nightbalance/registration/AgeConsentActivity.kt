/*
 * Age confirmation screen: the confirm button stays disabled until the age switch is turned on.
 * Confirming sets adult to true on the shared registration data and opens EmailAddressActivity.
 */
package com.philips.src.nightbalance.registration

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.SwitchCompat
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.views.ProgressButtonBorderless

class AgeConsentActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_age_consent)

        // The button starts disabled, and the switch listener below keeps its enabled state
        // matched to the switch.
        findViewById<ProgressButtonBorderless>(R.id.confirmButton).isEnabled = false
        findViewById<ProgressButtonBorderless>(R.id.confirmButton).setOnClickListener {
            val ageConsentSwitch = findViewById<SwitchCompat>(R.id.ageConsentSwitch)
            if (ageConsentSwitch.isChecked) {
                // When registrationData is null, the flag is not set, but the email screen still
                // opens.
                model.registrationData?.apply {
                    adult = true
                }

                openEmailPasswordActivity()
            }
        }

        findViewById<SwitchCompat>(R.id.ageConsentSwitch).setOnCheckedChangeListener { _, isChecked ->
            findViewById<ProgressButtonBorderless>(R.id.confirmButton).isEnabled = isChecked
        }
    }

    private fun openEmailPasswordActivity() {
        startActivity(Intent(this@AgeConsentActivity, EmailAddressActivity::class.java))
    }
}
