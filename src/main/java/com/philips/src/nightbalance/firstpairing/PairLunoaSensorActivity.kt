/*
 * Shows the first pairing screen and, when its next button is tapped, starts the Bluetooth turn-on
 * screen without finishing itself, so back returns here.
 */
package com.philips.src.nightbalance.firstpairing

import android.content.Intent
import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import kotlinx.android.synthetic.main.activity_pair_lunoa_sensor.*

class PairLunoaSensorActivity : DisposableActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pair_lunoa_sensor)

        nextButton.setOnClickListener { openTurnOnBleActivity() }

    }

    // Builds a plain explicit intent with no extras or flags.
    fun openTurnOnBleActivity() {
        val intent = Intent(this, TurnOnBleActivity::class.java)
        startActivity(intent)
    }
}
