package com.philips.src.nightbalance.common

import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test

/** DateUtils' chart day (a night counts to the day it began, noon to noon) and week-ago noon. */
class DateUtilsTest {
    @Test
    fun chartDayRunsFromNoonToNoon() {
        assertEquals(DateTime(2024, 5, 9, 0, 0), DateUtils.toStartOfChartDay(DateTime(2024, 5, 10, 1, 30)))
        assertEquals(DateTime(2024, 5, 9, 0, 0), DateUtils.toStartOfChartDay(DateTime(2024, 5, 10, 11, 59)))
        assertEquals(DateTime(2024, 5, 10, 0, 0), DateUtils.toStartOfChartDay(DateTime(2024, 5, 10, 12, 0)))
    }

    @Test
    fun weekAgoNoonIsNoonSevenDaysBefore() {
        assertEquals(DateTime(2024, 5, 3, 12, 0), DateUtils.weekAgoNoon(DateTime(2024, 5, 10, 8, 30)))
        assertEquals(DateTime(2024, 5, 3, 12, 0), DateUtils.weekAgoNoon(DateTime(2024, 5, 10, 23, 59)))
    }
}
