/*
 * Shows a week of sleep data as two bar charts and two averages, and swaps that display for a sync
 * progress bar while a synchronization runs. The packets come from the storage manager. Both
 * charts are built from every stored packet, while the averages use only packets that the therapy
 * data manager keeps for the current week window. Sync events arrive through ProgressController
 * only between onResume and onPause. Progress events show the syncing view, and completion or
 * timeout redraws everything from storage.
 */
package com.philips.src.nightbalance.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.philips.src.nightbalance.LunoaApplication
import com.philips.src.nightbalance.R
import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.ble.TherapyDataManager
import com.philips.src.nightbalance.common.DateUtils
import com.philips.src.nightbalance.storage.SecureStorageManager
import com.philips.src.nightbalance.views.HourBarChart
import com.philips.src.nightbalance.views.PercentBarChart

import javax.inject.Inject

import org.joda.time.DateTime

class WeekFragment : Fragment(), ProgressPresenter {

    /**
     * Both lateinit fields are filled only by the component injection in onActivityCreated.
     * Reading either one before that throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var storageManager: SecureStorageManager

    @Inject
    lateinit var therapyDataManager: TherapyDataManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_week, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // If the activity or application is null, injection is skipped and the following
        // refreshDisplayData fails when it reads storageManager. The cast throws if the
        // application is not a LunoaApplication.
        activity?.application?.let {
            (it as LunoaApplication).component.inject(this)
        }
        refreshDisplayData()
    }

    override fun onProgressUpdate(value: Int) {
        updateProgress(value)
    }

    override fun onSynchronizationCompleted() {
        refreshDisplayData()
    }

    override fun onSynchronizationTimeout() {
        refreshDisplayData()
    }

    override fun onSynchronizationStart() {
        updateProgress(0)
    }

    /**
     * Sync events that arrive while paused are never received, so every resume redraws from
     * storage rather than relying on missed completion callbacks.
     */
    override fun onResume() {
        super.onResume()
        ProgressController.subscribe(this)
        refreshDisplayData()
    }

    override fun onPause() {
        super.onPause()
        ProgressController.unsubscribe(this)
    }

    private fun refreshDisplayData() {
        requireView().findViewById<RelativeLayout>(R.id.syncingView).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.twoHeadlineView).visibility = View.VISIBLE

        // The empty list is the only case that switches to the no-data layout.
        val sleepDataPackets = storageManager.getDisplayData()

        if (sleepDataPackets.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.headline).setText(R.string.AverageOverWeek)
            requireView().findViewById<TextView>(R.id.timeRange).visibility = View.VISIBLE

            val usageChartValues = SupineUtils.convertToTimeUsageValues(sleepDataPackets)
            val supineChartValues = SupineUtils.convertToSupineValues(sleepDataPackets)

            // The start value is treated as epoch seconds, and the Long literal keeps the
            // multiplication in Long. The last element of the list is taken as the reference
            // record.
            val firstRecordTime = DateTime(sleepDataPackets.last().start * 1000L)
            val nowTime = DateTime.now()

            var startTime = DateUtils.weekAgoNoon(DateTime.now())

            // The range ends today only if that record started today at or after noon. Example:
            // now is Friday 14:00 and the record began Friday 13:00, so the label ends Friday and
            // the window start moves one day later. A record from Thursday 23:00 instead gives a
            // label ending Thursday and charts regenerated to end yesterday.
            if (nowTime.withTimeAtStartOfDay() == firstRecordTime.withTimeAtStartOfDay() && firstRecordTime.hourOfDay >= 12) {
                // Record is from "today" but those after 12 should be shown till now.

                setTimeRange(nowTime)
                startTime = startTime.plusDays(1)
            } else {
                val yesterday = nowTime.minusDays(1)
                setTimeRange(yesterday)
                requireView().findViewById<PercentBarChart>(R.id.supineChart).regenerateWeekFromYesterday()
                requireView().findViewById<HourBarChart>(R.id.usageChart).regenerateWeekFromYesterday()
            }

            // Only the averages use this filtered subset. The charts below still receive the
            // values built from the full packet list.
            val filteredSleepDataPackets = therapyDataManager
                    .filterOutDataBeforePairingOrOlderThanWeek(DateTime.now(), sleepDataPackets)
                    .toTypedArray()
            val filteredDisplayData = therapyDataManager.filterDataForRange(startTime, nowTime, filteredSleepDataPackets)

            setSupineAvg(filteredDisplayData.toTypedArray())
            // Usage is converted from the filtered packets again here, because usageChartValues
            // was built from the unfiltered list.
            setUsageAvg(SupineUtils.convertToTimeUsageValues(filteredDisplayData.toTypedArray()))

            setSupineChart(supineChartValues)
            setUsageChart(usageChartValues)
        } else {
            showNoDataView()

            val nowTime = DateTime.now()

            // With no data after noon, the charts keep whatever week they currently hold.
            if (nowTime.hourOfDay < 12) {
                // There is no data and we are before 12, thus the charts show the week ending yesterday.
                requireView().findViewById<PercentBarChart>(R.id.supineChart).regenerateWeekFromYesterday()
                requireView().findViewById<HourBarChart>(R.id.usageChart).regenerateWeekFromYesterday()
            }
        }
    }

    /**
     * This also hides the value and average texts, which refreshDisplayData never makes visible
     * again when data later appears.
     */
    private fun showNoDataView() {
        requireView().findViewById<LinearLayout>(R.id.twoHeadlineView).visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(R.id.syncingView).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.headline).setText(R.string.NoDataSynchedYet)
        requireView().findViewById<TextView>(R.id.timeRange).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.supineValue).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.supineUnit).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.supineAverage).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.usageValue).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.usageAverage).visibility = View.GONE
    }

    private fun updateProgress(percent: Int) {
        // Visibility is changed only when it differs, so repeated progress events just update the
        // bar value.
        if (requireView().findViewById<LinearLayout>(R.id.twoHeadlineView)?.visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.twoHeadlineView)?.visibility = View.GONE
        }

        if (requireView().findViewById<RelativeLayout>(R.id.syncingView)?.visibility == View.GONE) {
            requireView().findViewById<RelativeLayout>(R.id.syncingView).visibility = View.VISIBLE
        }

        requireView().findViewById<ProgressBar>(R.id.syncProgressBar)?.progress = percent
    }

    private fun setSupineChart(supineValues: Map<DateTime, List<Int>>) {
        val supineChart = requireView().findViewById<PercentBarChart>(R.id.supineChart)
        // The chart receives a mutable copy, so later changes by the chart do not affect the
        // caller's map.
        supineChart.values = supineValues.toMutableMap()
    }

    private fun setSupineAvg(sleepSessions: Array<SleepDataPacket>) {
        val supineAverage = SupineUtils.calculateSupineAverage(sleepSessions)
        val supineValue = requireView().findViewById<TextView>(R.id.supineValue)
        supineValue.text = supineAverage.toString()
    }

    private fun setUsageChart(usageValues: Map<DateTime, List<Int>>) {
        val usageChart = requireView().findViewById<HourBarChart>(R.id.usageChart)
        usageChart.values = usageValues.toMutableMap()
    }

    private fun setUsageAvg(usageValues: Map<DateTime, List<Int>>) {
        val usageValue = requireView().findViewById<TextView>(R.id.usageValue)
        usageValue.text = SupineUtils.calculateUsageAverage(usageValues)
    }

    /**
     * The label spans seven calendar days inclusive. For example, a now of the 10th gives the 4th
     * through the 10th in medium date format.
     */
    private fun setTimeRange(now: DateTime) {
        val endDate = DateUtils.toMediumDateFormat(now.toDate())
        val startDate = DateUtils.toMediumDateFormat(now.minusDays(6).toDate())
        val timeRange = requireView().findViewById<TextView>(R.id.timeRange)
        timeRange.text = "$startDate - $endDate"
    }

    companion object {
        /**
         * Takes no arguments, so a new instance has no saved state to read.
         */
        fun create(): WeekFragment {
            return WeekFragment()
        }
    }
}
