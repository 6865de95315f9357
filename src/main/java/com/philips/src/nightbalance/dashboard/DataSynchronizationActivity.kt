/*
 * Shows a modal screen about data synchronization that closes when the button layout is tapped. It
 * also offers a support link that opens through an ACTION_VIEW intent.
 */
package com.philips.src.nightbalance.dashboard

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView
import com.philips.src.nightbalance.ModalActivity
import com.philips.src.nightbalance.R

class DataSynchronizationActivity : ModalActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_synchronization)

        findViewById<FrameLayout>(R.id.buttonLayout).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.lunoaSupportPageLink).setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/support"))
            // startActivity throws ActivityNotFoundException if no installed app handles the view
            // intent.
            startActivity(intent)
        }
    }
}
