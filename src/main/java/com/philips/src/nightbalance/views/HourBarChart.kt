/*
 * Draws a weekly stacked bar chart with a vertical axis in hours and bar values in minutes. On
 * each draw, drawChartOutline gets the axis top from the largest daily total through findMaxHour
 * and stores it in numberOfYValues. The base onDraw then scales every bar part through
 * unitsToPixels, which derives the same top. Above 13 hours the grid switches to one line for
 * every two hours.
 */
package com.philips.src.nightbalance.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import com.philips.src.nightbalance.R

class HourBarChart : PercentBarChart {
    private val minHours = 9
    private val maxLinearScaleHours = 13

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    )

    override fun drawChartOutline(
        canvas: Canvas,
        chartOutline: RectF,
        height: Float,
        startingY: Float,
        width: Float
    ) {
        canvas.drawLine(
            chartOutline.left,
            chartOutline.top,
            chartOutline.left,
            chartOutline.bottom,
            gridPaint
        )
        canvas.drawLine(
            chartOutline.right,
            chartOutline.top,
            chartOutline.right,
            chartOutline.bottom,
            gridPaint
        )

        // Overwrites the shared count on every draw, because the base onDraw calls this before it
        // sizes any bar.
        numberOfYValues = findMaxHour()

        val singleHorizontalLineFrequency =
            if (numberOfYValues > maxLinearScaleHours) 2 else 1

        val verticalFrequency: Float = height / numberOfYValues.toFloat()

        (0..numberOfYValues).filter { it % singleHorizontalLineFrequency == 0 }.forEach {
            canvas.drawLine(
                chartOutline.left,
                height - verticalFrequency * it + startingY,
                chartOutline.right,
                height - verticalFrequency * it + startingY,
                gridPaint
            )
        }

        // Labels go from the highest hour down, skipping every other drawn line
        (1..numberOfYValues).reversed().forEachIndexed { counter, it ->
            if (counter % (singleHorizontalLineFrequency * 2) == 0) {
                // Worked: with 10 hours the labels read 10, 8, 6, 4, 2; with 16 they read 16, 12,
                // 8, 4.
                val textToDraw = it.toString() + context.getString(R.string.HourAbbreviation)
                canvas.drawText(
                    textToDraw,
                    width + 60f - labelsPaint.measureText(textToDraw) / 2,
                    height - verticalFrequency * it + startingY + startingY,
                    labelsPaint
                )
            }
        }
    }

    override fun unitsToPixels(chartOutline: RectF, minutes: Int): Float {
        // Gives the share of the axis top, in minutes, times the chart height. With a 10-hour top,
        // 300 minutes gives 300*100/600/100 = 0.5 of the height.
        return (minutes * 100).toFloat() / (findMaxHour() * 60) / 100F * (chartOutline.bottom - chartOutline.top)
    }

    private fun findMaxHour(): Int {
        // Largest per-day sum of all parts, in minutes. A null or empty map gives 0, which then
        // rises to the 9-hour floor.
        var maxHours = this.values?.entries?.map { it.value.sum() }?.maxOrNull() ?: 0

        // Split the total minutes into whole hours and remaining minutes
        val minutes = maxHours % 60
        maxHours = (maxHours - minutes) / 60

        // Remaining minutes need one more hour on the axis
        if (minutes > 0) maxHours += 1

        // Worked: 610 minutes is 10 h plus 10 min, so 11 hours. 900 minutes gives 15, raised to
        // 16. Anything up to 9 hours shows 9.
        if (maxHours <= minHours) {
            maxHours = minHours
        } else if (maxHours > maxLinearScaleHours) {
            // Beyond the linear scale lines are drawn every two hours, so keep the count even
            maxHours += maxHours % 2
        }

        return maxHours
    }
}
