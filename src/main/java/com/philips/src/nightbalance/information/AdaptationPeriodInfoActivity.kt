/*
 * Shows two pages of adaptation-period information switched by a segmented control. Each side
 * selects its own description string and chart image and turns its page-indicator dot green while
 * greying the other. Until the first state change, the screen shows whatever the layout defines.
 */
package com.philips.src.nightbalance.information

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.views.SegmentedControl

class AdaptationPeriodInfoActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adaptation_period_info)

        // Content changes only in response to a state change; nothing is set here for the initial
        // side.
        findViewById<SegmentedControl>(R.id.segmentedControl).setOnStateChangedListener {
            changeImageAndDescription()
        }

    }

    private fun changeImageAndDescription() {
        // A sideSelected value other than LEFT or RIGHT leaves all four views unchanged, since
        // this when has no else branch.
        when (findViewById<SegmentedControl>(R.id.segmentedControl).sideSelected) {
            SegmentedControl.LEFT -> {
                findViewById<TextView>(R.id.description).setText(R.string.AdaptationProgramNight12)
                findViewById<ImageView>(R.id.chartImage).setImageResource(R.drawable.chart_1_2)
                findViewById<ImageView>(R.id.pageIndicatorDot1).setImageResource(R.drawable.dot_green)
                findViewById<ImageView>(R.id.pageIndicatorDot2).setImageResource(R.drawable.dot_grey)
            }
            SegmentedControl.RIGHT -> {
                findViewById<TextView>(R.id.description).setText(R.string.AdaptationProgramNight39)
                findViewById<ImageView>(R.id.chartImage).setImageResource(R.drawable.chart_3_9)
                findViewById<ImageView>(R.id.pageIndicatorDot1).setImageResource(R.drawable.dot_grey)
                findViewById<ImageView>(R.id.pageIndicatorDot2).setImageResource(R.drawable.dot_green)
            }
        }
    }

}
