// Stand-in for MPAndroidChart's RadarChart: keeps its radar data and draws it plainly as a web of
// spokes with one (optionally filled) polygon per data set; the library is not served here.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.highlight.Highlight
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

class RadarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    Chart<RadarData>(context, attrs, defStyle, RadarData(emptyList())) {

    val yAxis = YAxis()

    /** Spokes, in dp. */
    var webLineWidth: Float = 1.5f
    var webColor: Int = 0xFF7A7A7A.toInt()
    /** Rings, in dp. */
    var webLineWidthInner: Float = 0.75f
    var webColorInner: Int = 0xFF7A7A7A.toInt()
    /** 0..255, for spokes and rings. */
    var webAlpha: Int = 150

    private val spokes: Int get() = data.dataSets.maxOfOrNull { it.entries.size } ?: 0

    private fun labelRoom(): Float {
        if (!xAxis.isEnabled || !xAxis.isDrawLabelsEnabled) return 0f
        useTextStyle(xAxis)
        return textPaint.fontSpacing * 1.5f
    }

    private fun radius(area: RectF) = (minOf(area.width(), area.height()) / 2f - labelRoom()).coerceAtLeast(0f)

    private fun valueRange(): Pair<Float, Float> {
        val min = if (yAxis.isAxisMinCustom) yAxis.axisMinimum else minOf(0f, data.yMin)
        var max = if (yAxis.isAxisMaxCustom) yAxis.axisMaximum else data.yMax
        if (max <= min) max = min + 1f
        return min to max
    }

    /** The point at distance r along spoke i, counted clockwise from the top. */
    private fun spokePoint(area: RectF, i: Int, r: Float): PointF {
        // Spoke 0 always points straight up, and the web never turns. MPAndroidChart also starts
        // at the top, but by default lets the user rotate a radar chart by dragging.
        val angle = -PI / 2 + i * 2 * PI / spokes
        return PointF(area.centerX() + r * cos(angle).toFloat(), area.centerY() + r * sin(angle).toFloat())
    }

    private fun valuePoint(area: RectF, i: Int, value: Float): PointF {
        val (min, max) = valueRange()
        val share = ((value - min) / (max - min)).coerceIn(0f, 1f)
        return spokePoint(area, i, share * radius(area) * phaseY)
    }

    override fun drawData(canvas: Canvas, area: RectF) {
        val n = spokes
        if (n == 0) return
        val radius = radius(area)

        linePaint.color = webColor
        linePaint.alpha = webAlpha
        linePaint.strokeWidth = dp(webLineWidth)
        for (i in 0 until n) {
            val p = spokePoint(area, i, radius)
            canvas.drawLine(area.centerX(), area.centerY(), p.x, p.y, linePaint)
        }
        linePaint.color = webColorInner
        linePaint.alpha = webAlpha
        linePaint.strokeWidth = dp(webLineWidthInner)
        val rings = yAxis.labelCount - 1
        for (ring in 1..rings) {
            canvas.drawPath(polygon((0 until n).map { spokePoint(area, it, radius * ring / rings) }), linePaint)
        }

        for (set in data.dataSets) {
            val points = set.entries.mapIndexed { i, e -> valuePoint(area, i, e.y) }
            if (points.isEmpty()) continue
            val path = polygon(points)
            if (set.isDrawFilledEnabled) {
                fillPaint.color = set.fillColor
                fillPaint.alpha = set.fillAlpha
                canvas.drawPath(path, fillPaint)
                fillPaint.alpha = 255
            }
            linePaint.color = set.color
            linePaint.strokeWidth = dp(set.lineWidth)
            canvas.drawPath(path, linePaint)
            if (set.isDrawValuesEnabled) {
                textPaint.color = set.valueTextColor
                textPaint.textSize = sp(set.valueTextSize)
                textPaint.typeface = set.valueTypeface
                textPaint.textAlign = Paint.Align.CENTER
                // Values are labelled with the y axis's formatter. MPAndroidChart labels them with
                // the data set's own value formatter.
                set.entries.zip(points).forEach { (e, p) -> canvas.drawText(label(yAxis, e.y), p.x, p.y - dp(5f), textPaint) }
                textPaint.textAlign = Paint.Align.LEFT
            }
        }

        if (xAxis.isEnabled && xAxis.isDrawLabelsEnabled) {
            useTextStyle(xAxis)
            textPaint.textAlign = Paint.Align.CENTER
            for (i in 0 until n) {
                val p = spokePoint(area, i, radius + labelRoom() / 2)
                canvas.drawText(label(xAxis, i.toFloat()), p.x, p.y - textPaint.ascent() / 2, textPaint)
            }
            textPaint.textAlign = Paint.Align.LEFT
        }

        highlighted?.let { h ->
            val set = data.dataSets.getOrNull(h.dataSetIndex) ?: return@let
            val p = pointOf(h, area) ?: return@let
            linePaint.color = set.color
            linePaint.strokeWidth = dp(1f)
            if (set.isDrawHighlightIndicatorsEnabled) {
                canvas.drawLine(area.left, p.y, area.right, p.y, linePaint)
                canvas.drawLine(p.x, area.top, p.x, area.bottom, linePaint)
            }
            if (set.isDrawHighlightCircleEnabled) {
                linePaint.strokeWidth = dp(2f)
                canvas.drawCircle(p.x, p.y, dp(5f), linePaint)
            }
        }
    }

    private fun polygon(points: List<PointF>) = Path().apply {
        points.forEachIndexed { i, p -> if (i == 0) moveTo(p.x, p.y) else lineTo(p.x, p.y) }
        close()
    }

    override fun pointOf(highlight: Highlight, area: RectF): PointF? {
        val set = data.dataSets.getOrNull(highlight.dataSetIndex) ?: return null
        val i = highlight.x.toInt()
        val entry = set.entries.getOrNull(i) ?: return null
        return valuePoint(area, i, entry.y)
    }

    override fun valueAt(x: Float, y: Float, area: RectF): Pair<Highlight, Entry>? {
        if (hypot(x - area.centerX(), y - area.centerY()) > radius(area) + labelRoom()) return null
        // The nearest drawn value point anywhere inside the web (plus its label ring) is selected,
        // by straight-line distance. MPAndroidChart's radar chart first picks the spoke from the
        // tap's angle around the centre.
        var best: Pair<Highlight, Entry>? = null
        var bestDistance = Float.MAX_VALUE
        data.dataSets.forEachIndexed { index, set ->
            set.entries.forEachIndexed { i, e ->
                val p = valuePoint(area, i, e.y)
                val distance = hypot(p.x - x, p.y - y)
                if (distance < bestDistance) {
                    bestDistance = distance
                    best = Highlight(i.toFloat(), e.y, index) to e
                }
            }
        }
        return best
    }
}
