/*
 * Checks the supine and usage arithmetic in SupineUtils. Percentages are weighted by each run's
 * usage time, chart days group late-evening and early-morning runs together, and the week usage
 * average divides the total minutes by seven.
 */
package com.philips.src.nightbalance.dashboard

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test

/** SupineUtils: supine percentages weighted by usage time, and the week averages. */
class SupineUtilsTest {
    /**
     * 23:00 two days ago, so a run three hours later falls on the next calendar date but must
     * still count for this night's chart day.
     */
    private val night = DateTime.now().minusDays(2).withTimeAtStartOfDay().plusHours(23)

    @Test
    fun supinePerChartDayIsWeightedByUsageAndTruncated() {
        // 23:00 and 02:00 the next morning belong to the same chart day: (41 * 100 + 80 * 300) / 400 = 70.25
        val values = SupineUtils.convertToSupineValues(arrayOf(sleepRun(1, night, 100, 41, 0), sleepRun(2, night.plusHours(3), 300, 80, 0)))
        // (41 × 100 + 80 × 300) / 400 = 70.25, and the per-day value keeps only the integer part,
        // 70.
        assertEquals(mapOf(night.withTimeAtStartOfDay() to listOf(70)), values)
        // A day whose runs have no usage time
        assertEquals(mapOf(night.withTimeAtStartOfDay() to listOf(0)), SupineUtils.convertToSupineValues(arrayOf(sleepRun(1, night, 0, 41, 0))))
    }

    @Test
    fun supineAverageIsWeightedAndRounded() {
        // (50 × 100 + 10 × 300) / 400 = 20 exactly.
        assertEquals(20, SupineUtils.calculateSupineAverage(arrayOf(sleepRun(1, night, 100, 50, 0), sleepRun(2, night, 300, 10, 0))))
        // (33 × 100 + 34 × 200) / 300 ≈ 33.67, which rounds up to 34; truncation would give 33, so
        // this case tells rounding from truncation.
        assertEquals(34, SupineUtils.calculateSupineAverage(arrayOf(sleepRun(1, night, 100, 33, 0), sleepRun(2, night, 200, 34, 0))))
        // A single run with zero usage gives back its own percentage, 45, not 0, unlike the
        // per-day conversion above.
        assertEquals(45, SupineUtils.calculateSupineAverage(arrayOf(sleepRun(1, night, 0, 45, 0))))
    }

    @Test
    fun usageAverageSpreadsTheMinutesOverSevenDays() {
        val day = night.withTimeAtStartOfDay()
        // 420 + 300 + 120 = 840 minutes, divided by 7 days = 120 minutes, shown as 02:00. All
        // entries of every day are summed.
        assertEquals("02:00", SupineUtils.calculateUsageAverage(mapOf(day to listOf(420), day.plusDays(1) to listOf(300, 120))))
        assertEquals("00:00", SupineUtils.calculateUsageAverage(emptyMap()))
    }
}
