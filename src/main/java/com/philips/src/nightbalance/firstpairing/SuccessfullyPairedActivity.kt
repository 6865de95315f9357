/*
 * Shows the pairing success screen, whose go button opens the main screen.
 */
package com.philips.src.nightbalance.firstpairing

import android.content.Intent
import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dashboard.MainActivity
import kotlinx.android.synthetic.main.activity_successfully_paired.*

class SuccessfullyPairedActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication).component.inject(this)

        setContentView(R.layout.activity_successfully_paired)
        goButton.setOnClickListener {
            openMainActivity()
        }

    }

    private fun openMainActivity() {
        val mainIntent = Intent(this, MainActivity::class.java)
        // This screen is not finished, so it stays below the main screen in the back stack.
        startActivity(mainIntent)
    }
}
