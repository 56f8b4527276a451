// Stand-in for MPAndroidChart's LineChart: keeps its line data and draws each data set plainly as
// a polyline with its points, over an x axis and left/right value axes; the library is not served
// here.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.highlight.Highlight
import kotlin.math.ceil
import kotlin.math.hypot

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    Chart<LineData>(context, attrs, defStyle, LineData(emptyList())) {

    val axisLeft = YAxis()
    val axisRight = YAxis()

    // Kept as set; the plain stand-in neither pans nor zooms.
    var isDragEnabled: Boolean = true
    private var scaleEnabled = true
    private var pinchZoom = false

    private var drawGridBackground = false
    private var drawBorders = false

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
        invalidate()
    }

    fun setDrawBorders(enabled: Boolean) {
        drawBorders = enabled
        invalidate()
    }

    /** The axis the values are plotted against: the left one unless only the right one is on. */
    private val valueAxis: YAxis get() = if (axisLeft.isEnabled || !axisRight.isEnabled) axisLeft else axisRight

    private fun range(axis: AxisBase, dataMin: Float, dataMax: Float): Pair<Float, Float> {
        val min = if (axis.isAxisMinCustom) axis.axisMinimum else dataMin
        var max = if (axis.isAxisMaxCustom) axis.axisMaximum else dataMax
        if (max <= min) max = min + 1f
        return min to max
    }

    private fun xRange() = range(xAxis, data.xMin, data.xMax)

    /**
     * The lower end of the value range is the data minimum or 0, whichever is lower, and no margin
     * is added at either end. MPAndroidChart's y axis instead adds 10% of space above and below
     * the data by default and does not force zero.
     */
    private fun yRange(axis: YAxis) = range(axis, minOf(0f, data.yMin), data.yMax)

    private fun labelsShown(axis: AxisBase) = axis.isEnabled && axis.isDrawLabelsEnabled

    private fun labelWidth(axis: YAxis): Float {
        if (!labelsShown(axis)) return 0f
        useTextStyle(axis)
        val (min, max) = yRange(axis)
        return axisValues(axis, min, max).maxOf { textPaint.measureText(label(axis, it)) } + dp(axis.xOffset)
    }

    /** The plot area: area less the room the axis labels outside it take. */
    private fun plotArea(area: RectF): RectF {
        val plot = RectF(area)
        plot.left += labelWidth(axisLeft)
        plot.right -= labelWidth(axisRight)
        if (labelsShown(xAxis)) {
            useTextStyle(xAxis)
            val room = textPaint.fontSpacing + dp(xAxis.yOffset)
            when (xAxis.position) {
                XAxis.XAxisPosition.TOP -> plot.top += room
                XAxis.XAxisPosition.BOTTOM -> plot.bottom -= room
                XAxis.XAxisPosition.BOTTOM_INSIDE -> {}
            }
        }
        val inset = dp(8f)
        plot.inset(inset, inset)
        return plot
    }

    private fun toPixels(e: Entry, plot: RectF): PointF {
        val (xMin, xMax) = xRange()
        val (yMin, yMax) = yRange(valueAxis)
        return PointF(
            plot.left + (e.x - xMin) / (xMax - xMin) * plot.width(),
            plot.bottom - (e.y - yMin) / (yMax - yMin) * plot.height() * phaseY
        )
    }

    /**
     * No highlight lines are drawn at the selected point here; only the marker drawn by Chart
     * shows it. In MPAndroidChart, line data sets draw crosshair highlight indicators by default.
     */
    override fun drawData(canvas: Canvas, area: RectF) {
        val plot = plotArea(area)
        if (drawGridBackground) {
            fillPaint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(plot, fillPaint)
        }
        if (drawBorders) {
            linePaint.color = Color.BLACK
            linePaint.strokeWidth = dp(1f)
            canvas.drawRect(plot, linePaint)
        }
        drawXAxis(canvas, plot)
        drawYAxis(canvas, plot, axisLeft, left = true)
        drawYAxis(canvas, plot, axisRight, left = false)

        for (set in data.dataSets) {
            val shown = ceil(set.entries.size * phaseX).toInt()
            val points = set.entries.take(shown).map { toPixels(it, plot) }
            if (points.isEmpty()) continue
            val path = Path()
            points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
            linePaint.color = set.color
            linePaint.strokeWidth = dp(set.lineWidth)
            canvas.drawPath(path, linePaint)
            if (set.isDrawCirclesEnabled) {
                // Points are drawn as solid dots in the circle colour. MPAndroidChart by default
                // punches a white hole into each circle.
                fillPaint.color = set.circleColor
                points.forEach { canvas.drawCircle(it.x, it.y, dp(set.circleRadius), fillPaint) }
            }
            if (set.isDrawValuesEnabled) {
                textPaint.color = set.valueTextColor
                textPaint.textSize = sp(set.valueTextSize)
                textPaint.typeface = set.valueTypeface
                textPaint.textAlign = Paint.Align.CENTER
                // Point values are formatted with the value axis's formatter. MPAndroidChart
                // formats them with the data set's own value formatter.
                set.entries.take(shown).zip(points).forEach { (e, p) ->
                    canvas.drawText(label(valueAxis, e.y), p.x, p.y - dp(5f), textPaint)
                }
                textPaint.textAlign = Paint.Align.LEFT
            }
        }
    }

    private fun drawXAxis(canvas: Canvas, plot: RectF) {
        if (!xAxis.isEnabled) return
        val lineY = if (xAxis.position == XAxis.XAxisPosition.TOP) plot.top else plot.bottom
        if (xAxis.isDrawAxisLineEnabled) {
            linePaint.color = xAxis.axisLineColor
            linePaint.strokeWidth = dp(1f)
            canvas.drawLine(plot.left, lineY, plot.right, lineY, linePaint)
        }
        val (min, max) = xRange()
        for (value in axisValues(xAxis, min, max)) {
            val x = plot.left + (value - min) / (max - min) * plot.width()
            if (xAxis.isDrawGridLinesEnabled) {
                linePaint.color = Color.LTGRAY
                linePaint.strokeWidth = dp(0.5f)
                canvas.drawLine(x, plot.top, x, plot.bottom, linePaint)
            }
            if (xAxis.isDrawLabelsEnabled) {
                useTextStyle(xAxis)
                textPaint.textAlign = Paint.Align.CENTER
                val y = when (xAxis.position) {
                    XAxis.XAxisPosition.TOP -> plot.top - dp(xAxis.yOffset)
                    XAxis.XAxisPosition.BOTTOM -> plot.bottom + dp(xAxis.yOffset) - textPaint.ascent()
                    XAxis.XAxisPosition.BOTTOM_INSIDE -> plot.bottom - dp(xAxis.yOffset)
                }
                canvas.drawText(label(xAxis, value), x, y, textPaint)
                textPaint.textAlign = Paint.Align.LEFT
            }
        }
    }

    private fun drawYAxis(canvas: Canvas, plot: RectF, axis: YAxis, left: Boolean) {
        if (!axis.isEnabled) return
        val lineX = if (left) plot.left else plot.right
        if (axis.isDrawAxisLineEnabled) {
            linePaint.color = axis.axisLineColor
            linePaint.strokeWidth = dp(1f)
            canvas.drawLine(lineX, plot.top, lineX, plot.bottom, linePaint)
        }
        val (min, max) = yRange(axis)
        for (value in axisValues(axis, min, max)) {
            val y = plot.bottom - (value - min) / (max - min) * plot.height()
            if (axis.isDrawGridLinesEnabled) {
                linePaint.color = Color.LTGRAY
                linePaint.strokeWidth = dp(0.5f)
                canvas.drawLine(plot.left, y, plot.right, y, linePaint)
            }
            if (axis.isDrawLabelsEnabled) {
                useTextStyle(axis)
                textPaint.textAlign = if (left) Paint.Align.RIGHT else Paint.Align.LEFT
                val x = if (left) plot.left - dp(axis.xOffset) else plot.right + dp(axis.xOffset)
                canvas.drawText(label(axis, value), x, y - textPaint.ascent() / 2, textPaint)
                textPaint.textAlign = Paint.Align.LEFT
            }
        }
    }

    override fun pointOf(highlight: Highlight, area: RectF): PointF? {
        val set = data.dataSets.getOrNull(highlight.dataSetIndex) ?: return null
        val entry = set.entries.firstOrNull { it.x == highlight.x } ?: return null
        return toPixels(entry, plotArea(area))
    }

    override fun valueAt(x: Float, y: Float, area: RectF): Pair<Highlight, Entry>? {
        val plot = plotArea(area)
        var best: Pair<Highlight, Entry>? = null
        // A tap picks the point nearest in straight-line distance, and only if that point is
        // within 48 dp. MPAndroidChart picks by closest x value first and allows a much larger
        // highlight distance by default.
        var bestDistance = dp(48f)
        data.dataSets.forEachIndexed { index, set ->
            for (e in set.entries) {
                val p = toPixels(e, plot)
                val distance = hypot(p.x - x, p.y - y)
                if (distance < bestDistance) {
                    bestDistance = distance
                    best = Highlight(e.x, e.y, index) to e
                }
            }
        }
        return best
    }
}
