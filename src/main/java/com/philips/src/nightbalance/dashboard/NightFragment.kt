/*
 * Shows a summary of the latest sleep session on a dashboard screen and swaps to a progress bar
 * while a sync runs. Once the application component injects the storage manager, it loads stored
 * Bluetooth data, fills either the last-session view or an empty view, and opens a pairing dialog
 * when no sensor is paired. While resumed it is subscribed to ProgressController: start and
 * progress events show the syncing view, and completion or timeout re-reads storage and redraws
 * the summary.
 */
package com.philips.src.nightbalance.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.storage.BluetoothData
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.views.AlertFactory

import java.util.Date

import javax.inject.Inject

/**
 * Implements ProgressPresenter so ProgressController can push sync events; the summary
 * (twoHeadlineView) and the syncing view (syncingView) are toggled against each other by every
 * display path below.
 */
class NightFragment : Fragment(), ProgressPresenter {

    /**
     * Set by injection in onActivityCreated; because it is lateinit, reading it before then
     * throws.
     */
    @Inject lateinit var storageManager: SecureStorageManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
            = inflater.inflate(R.layout.fragment_night, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Injection has to come before the loads below, since they read the lateinit
        // storageManager.
        activity?.application?.let {
            (it as LunoaApplication).component.inject(this)
        }

        val bluetoothData = storageManager.loadBluetoothData()

        displayLastRunData(bluetoothData)
        // Runs after the data view is filled and again on every activity creation while the sensor
        // is unpaired.
        showNotPairedDialogIfNeeded(bluetoothData)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unsubscribe in onPause, so the fragment is registered for sync events
        // only between resume and pause.
        ProgressController.subscribe(this)
    }

    override fun onPause() {
        super.onPause()
        ProgressController.unsubscribe(this)
    }

    override fun onProgressUpdate(value: Int) = updateProgress(value)
    /**
     * Completion and timeout both re-read storage instead of using data held in memory; either
     * display path also hides the syncing view by setting it to GONE.
     */
    override fun onSynchronizationCompleted() = displayLastRunData(storageManager.loadBluetoothData())
    override fun onSynchronizationTimeout() = displayLastRunData(storageManager.loadBluetoothData())
    /**
     * A new sync shows the syncing view with the bar at 0.
     */
    override fun onSynchronizationStart() = updateProgress(0)

    private fun displayLastRunData(bleData: BluetoothData) {
        val dispData = storageManager.getDisplayData()
        val lastRunStart: Date? = bleData.lastRunStart
        // The empty check also protects the sortedBy().last() in showLastSyncView, which would
        // throw on an empty array.
        if (lastRunStart == null || dispData.isEmpty()) {
            showNoDataView()
        } else {
            showLastSyncView(lastRunStart, dispData)
        }
    }

    private fun showNotPairedDialogIfNeeded(bleData: BluetoothData) {
        if (!bleData.isPaired) {
            activity?.let {
                AlertFactory.showPairingDialog(it)
            }
        }
    }

    private fun showLastSyncView(lastRunStart: Date, displayData: Array<SleepDataPacket>) {
        requireView().findViewById<LinearLayout>(R.id.twoHeadlineView).visibility = VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.syncingView).visibility = GONE

        requireView().findViewById<TextView>(R.id.headline1).setText(R.string.LastSleepSession)
        requireView().findViewById<TextView>(R.id.headline2).visibility = VISIBLE
        requireView().findViewById<TextView>(R.id.headline2).text = DateUtils.toMediumDateTimeFormat(lastRunStart)

        // The most recent packet is the one with the latest end time
        val packet = displayData.sortedBy { it.end }.last()

        // Whole hours and leftover minutes: 27000 gives 7 and 30, shown as "07:30".
        val hours: Int = (packet.timeUsage / 3600)
        val minutes: Int = ((packet.timeUsage % 3600) / 60)

        requireView().findViewById<TextView>(R.id.supineValue).text = packet.percentageInSupine.toString()
        requireView().findViewById<TextView>(R.id.usageValue).text = String.format("%02d:%02d", hours, minutes)
        requireView().findViewById<TextView>(R.id.responsesValue).text = packet.percentageOfPositiveRespFeedback.toString()

        // Colours are applied only when analysis-phase data exists and lastTrainingDay is at least
        // 10; otherwise the values stay in whatever colour they already had.
        val analysisPhaseData = storageManager.getAnalysisPhaseData()
        if (analysisPhaseData == null || analysisPhaseData.lastTrainingDay < 10)
            return

        activity?.let {
            val mainRed: Int = ContextCompat.getColor(it, R.color.mainRed)
            val green: Int = ContextCompat.getColor(it, R.color.green)

            // Strictly below the value from getAverage is green, so a value equal to it is red.
            val isSupineGood = packet.percentageInSupine < analysisPhaseData.getAverage()

            requireView().findViewById<TextView>(R.id.supineValue).setTextColor(if (isSupineGood) green else mainRed)
            requireView().findViewById<TextView>(R.id.supineUnit).setTextColor(if (isSupineGood) green else mainRed)

            // Uses whole hours, so 14399 seconds gives 3 and is red, while 14400 gives 4 and is
            // green.
            val isUsageGood = (packet.timeUsage / 3600) >= 4
            requireView().findViewById<TextView>(R.id.usageValue).setTextColor(if (isUsageGood) green else mainRed)

            // 70 or more is green; 69 is red.
            val isResponsesGood = packet.percentageOfPositiveRespFeedback >= 70
            requireView().findViewById<TextView>(R.id.responsesValue).setTextColor(if (isResponsesGood) green else mainRed)
            requireView().findViewById<TextView>(R.id.responsesUnit).setTextColor(if (isResponsesGood) green else mainRed)
        }
    }

    private fun showNoDataView() {
        requireView().findViewById<LinearLayout>(R.id.twoHeadlineView).visibility = VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.syncingView).visibility = GONE

        requireView().findViewById<TextView>(R.id.headline1).setText(R.string.NoDataSynchedYet)
        requireView().findViewById<TextView>(R.id.headline2).visibility = GONE

        // Only the numbers are reset, not their text colours, so colours set by an earlier
        // showLastSyncView remain.
        requireView().findViewById<TextView>(R.id.supineValue).text = "0"
        requireView().findViewById<TextView>(R.id.usageValue).text = "00:00"
        requireView().findViewById<TextView>(R.id.responsesValue).text = "0"
    }

    /**
     * Called for every progress event; hides the summary, shows the syncing view and moves the
     * bar, changing visibility only when it differs from the target.
     */
    private fun updateProgress(percent: Int) {
        val twoHeadlineView = requireView().findViewById<LinearLayout>(R.id.twoHeadlineView)
        if (twoHeadlineView != null && twoHeadlineView.visibility == VISIBLE) {
            twoHeadlineView.visibility = GONE
        }
        val syncingView = requireView().findViewById<RelativeLayout>(R.id.syncingView)
        if (syncingView != null && syncingView.visibility == GONE) {
            syncingView.visibility = VISIBLE
        }
        val syncProgressBar = requireView().findViewById<ProgressBar>(R.id.syncProgressBar)
        if (syncProgressBar != null) {
            syncProgressBar.progress = percent
        }
    }

    companion object {
        /**
         * Factory used in place of calling the constructor directly.
         */
        fun create() = NightFragment()
    }
}
