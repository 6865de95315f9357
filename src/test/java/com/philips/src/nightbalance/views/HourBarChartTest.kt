package com.philips.src.nightbalance.views

import android.graphics.Bitmap
import android.graphics.Canvas
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** HourBarChart's axis: at least 9 hours, the longest day rounded up to a whole hour, even above 13. */
@RunWith(RobolectricTestRunner::class)
class HourBarChartTest {
    private fun axisFor(vararg minutes: Int): Int {
        val chart = HourBarChart(RuntimeEnvironment.getApplication())
        chart.values = mutableMapOf(DateTime.now().withTimeAtStartOfDay() to minutes.toList())
        chart.layout(0, 0, 1000, 600)
        chart.draw(Canvas(Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888)))
        return chart.numberOfYValues
    }

    @Test
    fun axisMaximum() {
        assertEquals(9, axisFor(300))
        assertEquals(10, axisFor(300, 245)) // parts of a day add up: 9 h 5 min
        assertEquals(11, axisFor(605))
        assertEquals(14, axisFor(840))
        assertEquals(14, axisFor(785)) // 13 h 5 min
        assertEquals(16, axisFor(900)) // 15 h, kept even
    }
}
