/*
 * Menu screen with three cards, each starting its own activity: adaptation-period info,
 * therapy-data info and About. It extends FotaListener rather than DisposableActivity and is
 * injected through the application component before its layout is set.
 */
package com.philips.src.nightbalance.information

import android.content.Intent
import android.os.Bundle
import androidx.cardview.widget.CardView
import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.dashboard.FotaListener

class InformationActivity : FotaListener() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as LunoaApplication)
            .component
            .inject(this)
        // The layout has to be in place before the card lookups below, which would otherwise find
        // nothing.
        setContentView(R.layout.activity_information)

        findViewById<CardView>(R.id.adaptationPeriodCard).setOnClickListener {
            startActivity(Intent(this, AdaptationPeriodInfoActivity::class.java))
        }

        findViewById<CardView>(R.id.therapyDataCard).setOnClickListener {
            startActivity(Intent(this, TherapyDataInfoActivity::class.java))
        }

        findViewById<CardView>(R.id.aboutCard).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }

    }

}
