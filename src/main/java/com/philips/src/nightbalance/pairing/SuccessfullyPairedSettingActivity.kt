/*
 * Confirmation screen at the end of pairing; its only button finishes this activity, which returns
 * the user to whichever screen lies beneath it in the back stack.
 */
package com.philips.src.nightbalance.pairing

import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import kotlinx.android.synthetic.main.activity_successfully_paired_setting.*

class SuccessfullyPairedSettingActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_successfully_paired_setting)

        goButton.setOnClickListener { openSensorDeviceActivity() }
    }

    private fun openSensorDeviceActivity() {
        finish()
    }
}
