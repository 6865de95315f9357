/*
 * Displays a static therapy-data information layout with no listeners, data loading or state of
 * its own.
 */
package com.philips.src.nightbalance.information

import android.os.Bundle
import com.philips.src.nightbalance.DisposableActivity
import com.philips.src.nightbalance.R

class TherapyDataInfoActivity : DisposableActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_therapy_data_info)
    }
}
