/*
 * Turns sleep data packets into per-day chart values and summary figures for supine position and
 * usage time. Both convert functions first pass the packets through groupAndFilterForChart, which
 * keeps those inside the DateUtils week window and buckets them by chart day. Each function then
 * reduces every bucket to its own values.
 */
package com.philips.src.nightbalance.dashboard

import com.philips.src.nightbalance.ble.SleepDataPacket
import com.philips.src.nightbalance.common.DateUtils

import org.joda.time.DateTime

class SupineUtils {

    companion object {

        private var secsInMinute: Int = 60

        fun convertToSupineValues(displayData: Array<SleepDataPacket>): Map<DateTime, List<Int>> {
            return groupAndFilterForChart(displayData)
                .mapValues { entry ->
                    var totalSleepTime = 0
                    entry.value.forEach { packet -> totalSleepTime += packet.timeUsage.toInt() }

                    // Each run's supine percentage is weighted by its usage, so runs of 600 at 50%
                    // and 200 at 90% give 48000 / 800 = 60.
                    var sumOfWeightedSleepPercentages = 0
                    entry.value.forEach { packet -> sumOfWeightedSleepPercentages += packet.percentageInSupine.toInt() * packet.timeUsage.toInt() }

                    // A day whose runs have no usage time has no supine share to weigh: 0.
                    listOf(if (totalSleepTime == 0) 0 else sumOfWeightedSleepPercentages / totalSleepTime)
                }.toMutableMap()
        }

        /**
         * Each day's list holds one value per run, with usage converted to whole minutes and
         * truncated, so 150 becomes 2.
         */
        fun convertToTimeUsageValues(displayData: Array<SleepDataPacket>): MutableMap<DateTime, List<Int>> {
            return groupAndFilterForChart(displayData)
                .mapValues { entry ->
                    entry.value.map { packet -> packet.timeUsage.toInt() / secsInMinute }
                }.toMutableMap()
        }

        /**
         * Each bucket keeps its packets in input order, keyed by the chart-day start of each
         * packet's start time.
         */
        private fun groupAndFilterForChart(packets: Array<SleepDataPacket>): Map<DateTime, MutableList<SleepDataPacket>> {
            return packets
                .filter { DateUtils.isInLocalWeekAgoNoon(DateUtils.toDateTime(it.start)) }
                .groupingBy { DateUtils.toStartOfChartDay(DateUtils.toDateTime(it.start)) }
                .aggregateTo(mutableMapOf()) { _, acc, element, _ ->
                    if (acc == null) arrayListOf(element)
                    else {
                        acc.add(element)
                        acc
                    }
                }
        }

        fun calculateUsageAverage(usageValues: Map<DateTime, List<Int>>): String {
            if (usageValues.keys.isEmpty()) {
                return String.format("%02d:%02d", 0, 0)
            }
            // Sums every minute value of every day, then integer-divides by 7, so 2100 minutes
            // gives 300, formatted as 05:00.
            val totalUsage = usageValues.map { it.value }.sumBy { it.sum() }

            // Averaged over a full week, regardless of how many days have data
            val averageUsageInMinutes = totalUsage / 7

            val hours = averageUsageInMinutes / 60
            val minutes = averageUsageInMinutes % 60
            return String.format("%02d:%02d", hours, minutes)
        }

        fun calculateSupineAverage(sleepSessions: Array<SleepDataPacket>): Int {
            var sumOfWeightedSupinePercentages = 0.0
            var denominator = 0.0

            // Percentages are scaled to fractions here and back up by 100 at the end, so 600 at
            // 50% and 200 at 90% give 480 / 800 * 100 = 60.
            sleepSessions.forEach { sleepSession ->
                val timeInSupine = sleepSession.timeUsage.toDouble() * sleepSession.percentageInSupine.toDouble() / 100
                sumOfWeightedSupinePercentages += timeInSupine
                denominator += sleepSession.timeUsage.toDouble()
            }

            if (sleepSessions.size == 1) {
                return sleepSessions[0].percentageInSupine.toInt()
            }

            // Math.rint rounds halves to even. With no sessions or zero total usage the division
            // gives NaN, which toInt turns into 0.
            return (Math.rint(sumOfWeightedSupinePercentages / (denominator) * 100)).toInt()
        }

    }
}
