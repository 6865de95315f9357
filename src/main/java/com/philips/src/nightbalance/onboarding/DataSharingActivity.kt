/*
 * Collects the onboarding consent choices from five switches and stamps each one with the time it
 * was last switched on. It stores them in the shared account update data, then moves on to the
 * date of birth step. onCreate wires the info buttons to explanatory alerts and installs the
 * switch listeners. The listeners keep the five time fields in step with the switches, and
 * saveAndGoNext reads the switch states and those fields together. The update data is created by
 * the onboarding intro and read by the steps that follow.
 */
package com.philips.src.nightbalance.onboarding

import android.content.Intent
import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.dto.AutomatedNotificationsDto
import com.philips.src.nightbalance.dto.SharingOptionsDto
import com.philips.src.nightbalance.views.AlertFactory
import kotlinx.android.synthetic.main.activity_consent_settings.*
import org.joda.time.DateTime

class DataSharingActivity : DisposableActivity() {
    /**
     * Each time field holds the UTC backend-format moment its switch was last turned on, or null
     * once it is turned off. Only the listeners change it, so a switch that was never toggled
     * leaves its field null.
     */
    private var specialistTime: String? = null
    private var serviceDeskTime: String? = null
    private var homeCareTime: String? = null
    private var marketingTime: String? = null
    private var notificationsTime: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_consent_settings)

        nextButton.setOnClickListener { saveAndGoNext() }
        specialistInfoButton.setOnClickListener {
            AlertFactory.presentSpecialistInfo(this)
        }
        servicedeskInfoButton.setOnClickListener { AlertFactory.presentServicedeskInfo(this) }
        homecareInfoButton.setOnClickListener { AlertFactory.presentHomecareInfo(this) }
        marketingInfoButton.setOnClickListener { AlertFactory.presentMarketingInfo(this) }
        notificationsInfoButton.setOnClickListener {
            AlertFactory.presentNotificationsInfo(this)
        }

        addSwitchListeners()
    }

    private fun addSwitchListeners() {
        specialistSwitch.setOnCheckedChangeListener { _, isChecked ->
            specialistTime = if (isChecked) {
                DateUtils.convertToUtcBackendFormat(
                    DateTime.now().millis
                )
            } else {
                null
            }

        }

        servicedeskSwitch.setOnCheckedChangeListener { _, isChecked ->
            serviceDeskTime = if (isChecked) {
                DateUtils.convertToUtcBackendFormat(
                    DateTime.now().millis
                )
            } else {
                null
            }
        }

        homecareSwitch.setOnCheckedChangeListener { _, isChecked ->
            homeCareTime = if (isChecked) {
                DateUtils.convertToUtcBackendFormat(
                    DateTime.now().millis
                )
            } else {
                null
            }
        }

        marketingSwitch.setOnCheckedChangeListener { _, isChecked ->
            marketingTime = if (isChecked) {
                DateUtils.convertToUtcBackendFormat(
                    DateTime.now().millis
                )
            } else {
                null
            }
        }
        notificationsSwitch.setOnCheckedChangeListener { _, isChecked ->
            notificationsTime = if (isChecked) {
                DateUtils.convertToUtcBackendFormat(
                    DateTime.now().millis
                )
            } else {
                null
            }
        }
    }

    private fun saveAndGoNext() {
    // The arguments are positional, so their order, with home care before service desk, has to
    // match the SharingOptionsDto constructor.
    val dataSharings = SharingOptionsDto(
            specialistSwitch.isChecked,
            specialistTime,
            homecareSwitch.isChecked,
            homeCareTime,
            servicedeskSwitch.isChecked,
            serviceDeskTime,
            marketingSwitch.isChecked,
            marketingTime
        )

        // When updateAccountData is null, both writes are skipped and the step still navigates
        // onward.
        model.updateAccountData?.automatedNotifications =
                AutomatedNotificationsDto(notificationsSwitch.isChecked, notificationsTime)
        model.updateAccountData?.sharingOptions = dataSharings

        startActivity(Intent(this, DateOfBirthActivity::class.java))
    }

}
