/*
 * Draws a seven-day stacked bar chart on a View, one column per date in week, with each day's list
 * of values stacked bottom-up as separate parts. onDraw sets the margins and plot rectangle and
 * lets drawChartOutline paint the grid and y labels. It then pads values so every week day has an
 * entry, draws each part with drawBar, and puts a one-letter day label under the first part.
 * Subclasses change the axis by overriding drawChartOutline, drawYAxisLegend and unitsToPixels;
 * the base treats values as percentages of the plot height.
 */
package com.philips.src.nightbalance.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.philips.src.nightbalance.R
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import java.util.Locale

open class PercentBarChart : View {

    /**
     * Maps a day to its stacked parts, bottom part first. onDraw adds a listOf(0) entry for each
     * missing week day, so drawing changes this map.
     */
    var values: MutableMap<DateTime, List<Int>>? = null
    val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val selectedBarPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val labelsPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Seven start-of-day dates ending today, oldest first, computed once at construction. drawBar
     * places each date by its index here, so keys in values must equal these DateTime values.
     */
    var week = DateTime.now().withTimeAtStartOfDay().let {
        val lastSevenDays = mutableListOf<DateTime>()
        (0..6).forEach { counter ->
            lastSevenDays.add(it.minusDays(counter))
        }
        lastSevenDays.reversed()
    }

    /**
     * The base grid and labels read this as the number of divisions, so the grid has one more line
     * than this value.
     */
    open var numberOfYValues = 5 // Number of horizontal separation lines

    /**
     * All three constructors set up the same paints: filled bar, selected bar and grid colors from
     * resources, and 40 px label text.
     */
    constructor(context: Context) : super(context) {
        barPaint.style = Paint.Style.FILL
        barPaint.color = ContextCompat.getColor(context, R.color.barChartColor)

        selectedBarPaint.style = Paint.Style.FILL
        selectedBarPaint.color = ContextCompat.getColor(context, R.color.selectedBarChartColor)

        gridPaint.style = Paint.Style.FILL
        gridPaint.color = ContextCompat.getColor(context, R.color.chartWireframeColor)

        // Configure labels style
        labelsPaint.color = ContextCompat.getColor(context, R.color.chartLegendColor)
        labelsPaint.textSize = 40F
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        barPaint.style = Paint.Style.FILL
        barPaint.color = ContextCompat.getColor(context, R.color.barChartColor)

        selectedBarPaint.style = Paint.Style.FILL
        selectedBarPaint.color = ContextCompat.getColor(context, R.color.selectedBarChartColor)

        gridPaint.style = Paint.Style.FILL
        gridPaint.color = ContextCompat.getColor(context, R.color.chartWireframeColor)

        // Configure labels style
        labelsPaint.color = ContextCompat.getColor(context, R.color.chartLegendColor)
        labelsPaint.textSize = 40F
    }

    constructor(context: Context, attributeSet: AttributeSet, defStyle: Int) : super(
        context,
        attributeSet,
        defStyle
    ) {
        barPaint.style = Paint.Style.FILL
        barPaint.color = ContextCompat.getColor(context, R.color.barChartColor)

        selectedBarPaint.style = Paint.Style.FILL
        selectedBarPaint.color = ContextCompat.getColor(context, R.color.selectedBarChartColor)

        gridPaint.style = Paint.Style.FILL
        gridPaint.color = ContextCompat.getColor(context, R.color.chartWireframeColor)

        // Configure labels style
        labelsPaint.color = ContextCompat.getColor(context, R.color.chartLegendColor)
        labelsPaint.textSize = 40F
    }

    /**
     * Builds the same seven-day list but ending yesterday. Call it before invalidating so the next
     * draw uses it.
     */
    fun regenerateWeekFromYesterday() {
        week = DateTime.now().withTimeAtStartOfDay().minusDays(1).let {
            val lastSevenDays = mutableListOf<DateTime>()
            (0..6).forEach { counter ->
                lastSevenDays.add(it.minusDays(counter))
            }
            lastSevenDays.reversed()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Define drawing area for the graph
        val marginLeft = 15
        // The right and bottom margins leave room for the y labels and day letters drawn outside
        // the plot rectangle.
        val marginRight = 85
        val marginTop = 15
        val marginBottom = 85
        val startX: Float = marginLeft.toFloat()
        val startY: Float = marginTop.toFloat()
        val endX: Float = canvas.width.toFloat() - marginRight
        val endY: Float = canvas.height.toFloat() - marginBottom

        val chartOutline = RectF(startX, startY, endX, endY)

        val width = endX - startX
        val height = endY - startY

        // The grid comes first so the bars paint over it. In HourBarChart this call also fixes the
        // hour scale the bars use.
        drawChartOutline(canvas, chartOutline, height, startY, width)

        // Only the entry at map iteration position 6 gets selectedBarPaint. The bar's column comes
        // from week, not from this index.
        val selectedBarIndex = 6
        val thickness = 36F

        val barOffsetX = calculateBarXOffset(thickness, chartOutline)

        if (values == null) {
            values = mutableMapOf()
        }

        // Days of the week without data get an empty bar
        val weekFromValueKeys = values?.entries!!.map { it.key }
        // Days are matched by DateTime equality, so a key at another time of day counts as missing
        // and its week day gets a zero bar.
        week.forEach {
            if (!weekFromValueKeys.contains(it)) {
                values!![it] = listOf(0)
            }
        }

        val partGapSpace = 2F

        // pair: bar, label
        values?.entries?.forEachIndexed { dayIndex, it ->
            val day = it.key
            val counters = it.value
            var cumulated = 0F
            counters.forEachIndexed { part, counter ->
                // Each part is stacked on top of the previous ones
                val dayAndPartY: Float = startY - cumulated
                val bottomGapSpace = if (part != 0) partGapSpace else 0F
                val topGapSpace = if (part != counters.size - 1) partGapSpace else 0F
                val drawnHeight = unitsToPixels(chartOutline, counter)
                cumulated += drawnHeight
                val roundedRect = drawBar(
                    width,
                    day,
                    dayIndex,
                    drawnHeight,
                    bottomGapSpace,
                    topGapSpace,
                    barOffsetX,
                    dayAndPartY,
                    thickness,
                    height,
                    selectedBarIndex,
                    canvas,
                    part == 0 /* if first */
                )
                // Only the bottom part's rectangle, whose bottom sits on the chart bottom,
                // positions the day letter.
                if (part == 0 /* If first*/) {
                    drawXAxisLegend(day, canvas, roundedRect)
                }
            }
        }
    }

    fun calculateBarXOffset(thickness: Float, chartOutline: RectF): Float {
        // One column per day of the week: width 700 gives 100 px columns, center 50 minus half of
        // 36 gives an offset of 32.
        val columnWidth = chartOutline.width() / 7
        return RectF(0F, 0F, columnWidth, 1F).centerX() - thickness / 2
    }

    private fun drawBar(
        width: Float,
        date: DateTime,
        i: Int,
        pixelValue: Float,
        bottomMargin: Float,
        topMargin: Float,
        barOffsetX: Float,
        startingY: Float,
        thickness: Float,
        height: Float,
        selectedBarIndex: Int,
        canvas: Canvas,
        drawBackAndFrontCorners: Boolean
    ): RectF {
        val columnWidth = ((width) / 7)
        // The column comes from the date's position in week, not from the map iteration index i.
        val barStart = columnWidth * (week.indexOf(date)).toFloat() + barOffsetX
        // startingY already includes the height of the parts below, so top and bottom are measured
        // up from the chart bottom and inset by the gaps.
        val barRect = RectF(
            barStart,
            height + startingY - pixelValue + topMargin,
            barStart + thickness,
            height + startingY - bottomMargin
        )
        val paint = if (i == selectedBarIndex) selectedBarPaint else barPaint
        canvas.drawRoundRect(barRect, 8F, 8F, paint)
        // Only a bottom part taller than the 8 px radius gets square bottom corners. Upper parts
        // and shorter bars keep all four corners rounded.
        if (pixelValue - 8F >= 0 && drawBackAndFrontCorners) {
            // Square off the bottom corners
            canvas.drawRect(
                RectF(
                    barRect.left, barRect.top + 8F, barRect.right, barRect.bottom
                ), paint
            )
        }
        return barRect
    }

    private fun drawXAxisLegend(date: DateTime, canvas: Canvas, rectF: RectF) {
        // Pattern "E" prints the short day name in the default locale. Only its first character is
        // kept, drawn upper-case, centered under the bar and 50 px below its bottom.
        val columnLabel = DateTimeFormat.forPattern("E").withLocale(Locale.getDefault())
            .print(date)
            .first().toString()
        val columnLabelWidth = labelsPaint.measureText(columnLabel)
        canvas.drawText(
            columnLabel.uppercase(Locale.getDefault()),
            rectF.centerX() - columnLabelWidth / 2,
            rectF.bottom + 50F,
            labelsPaint
        )
    }

    /**
     * Override this for different legends
     */
    open fun drawChartOutline(
        canvas: Canvas,
        chartOutline: RectF,
        height: Float,
        startingY: Float,
        width: Float,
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

        // numberOfYValues + 1 horizontal lines
        val singleHorizontalLineFrequency =
            height / numberOfYValues


        // Start from the top of the chart and go down to the bottom
        listOf(0..numberOfYValues).forEach { list ->
            list.forEach {
                val yPosition = singleHorizontalLineFrequency * it + startingY
                canvas.drawLine(
                    chartOutline.left,
                    yPosition,
                    chartOutline.right,
                    yPosition,
                    gridPaint
                )
                drawYAxisLegend(it, numberOfYValues, canvas, width, yPosition, startingY)
            }
        }
    }

    open fun drawYAxisLegend(
        divisionIndex: Int,
        numberOfYValues: Int,
        canvas: Canvas,
        width: Float,
        yPosition: Float, // Y position of the matching horizontal line
        startingY: Float, // Offset from 0F
    ) {
        // No label for the bottom line
        if (divisionIndex == numberOfYValues) {
            return
        }

        // Uses integer division. With 5 divisions the labels read 100, 80, 60, 40, 20 from the
        // top.
        val textToDraw = (100 - divisionIndex * (100 / numberOfYValues)).toString()
        // width + 60 equals the canvas width minus 40 with margins 15 and 85, so labels center 40
        // px from the right edge, with the baseline startingY below the line.
        canvas.drawText(
            textToDraw,
            width + 60F - labelsPaint.measureText(textToDraw) / 2,
            (yPosition) + startingY, labelsPaint
        )
    }

    open fun unitsToPixels(chartOutline: RectF, percent: Int): Float {
        // Worked: 50 percent of a 500 px plot gives 250 px. A value over 100 reaches above the
        // plot top.
        return (percent).toFloat() / 100F * (chartOutline.bottom - chartOutline.top)
    }
}
