// Stand-in for MPAndroidChart's Chart, the base of its charts: keeps the data it is given, its
// legend, x axis, marker and selection listener, draws the legend (or the no-data text), selects
// the tapped value and runs the entry animation; the library is not served here.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.ViewGroup
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.ComponentBase
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

abstract class Chart<T : ChartData<*>>(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int,
    /** What the chart holds when it has no data: an empty data object. */
    private val emptyData: T
) : ViewGroup(context, attrs, defStyle) {

    /** The data shown; clear() puts back the empty data. */
    var data: T = emptyData
        set(value) {
            field = value
            highlighted = null
            highlightedEntry = null
            invalidate()
        }

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    var marker: MarkerView? = null
    var isTouchEnabled: Boolean = true

    private var noDataText = "No chart data available."
    private var selectionListener: OnChartValueSelectedListener? = null

    /** How far the entry animation has got along x and along y, 0..1. */
    protected var phaseX = 1f
    protected var phaseY = 1f

    protected var highlighted: Highlight? = null
    private var highlightedEntry: Entry? = null

    /** The part of the view the data is drawn in, as of the last draw. */
    private var contentArea = RectF()

    protected val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    protected val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        setWillNotDraw(false)
    }

    // Set both as a property and through its setter by the app; the setter form is a plain
    // function under another JVM name so that both compile.
    @JvmName("applyTouchEnabled")
    fun setTouchEnabled(enabled: Boolean) {
        isTouchEnabled = enabled
    }

    fun setNoDataText(text: String) {
        noDataText = text
        invalidate()
    }

    fun setOnChartValueSelectedListener(listener: OnChartValueSelectedListener?) {
        selectionListener = listener
    }

    /** Drops the data (and the selection). */
    fun clear() {
        data = emptyData
    }

    /** Grows the data in from nothing along x and y over the given times. */
    fun animateXY(durationMillisX: Int, durationMillisY: Int, easing: Easing.EasingFunction) {
        animatePhase(durationMillisX, easing) { phaseX = it }
        animatePhase(durationMillisY, easing) { phaseY = it }
    }

    private fun animatePhase(duration: Int, easing: Easing.EasingFunction, apply: (Float) -> Unit) {
        ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            interpolator = easing
            addUpdateListener {
                apply(it.animatedValue as Float)
                invalidate()
            }
            start()
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {}

    /** Draws the data sets inside area. */
    protected abstract fun drawData(canvas: Canvas, area: RectF)

    /** Where the highlighted value is drawn, or null if it is not shown. */
    protected abstract fun pointOf(highlight: Highlight, area: RectF): PointF?

    /** The value drawn nearest (x, y), if the tap is close enough to one. */
    protected abstract fun valueAt(x: Float, y: Float, area: RectF): Pair<Highlight, Entry>?

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (data.entryCount == 0) {
            useTextStyle(null, Color.rgb(247, 189, 51), 12f)
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, textPaint)
            textPaint.textAlign = Paint.Align.LEFT
            return
        }
        val area = RectF(paddingLeft.toFloat(), paddingTop.toFloat(),
            (width - paddingRight).toFloat(), (height - paddingBottom).toFloat())
        drawLegend(canvas, area)
        contentArea = area
        drawData(canvas, area)

        val highlight = highlighted
        val markerView = marker
        if (highlight != null && markerView != null) {
            pointOf(highlight, area)?.let {
                markerView.refreshContent(highlightedEntry, highlight)
                markerView.draw(canvas, it.x, it.y)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isTouchEnabled || data.entryCount == 0) return false
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            select(valueAt(event.x, event.y, contentArea))
            performClick()
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()

    /** Selects the tapped value; tapping it again, or away from every value, clears the selection. */
    private fun select(hit: Pair<Highlight, Entry>?) {
        if (hit == null || hit.first.equalTo(highlighted)) {
            highlighted = null
            highlightedEntry = null
            selectionListener?.onNothingSelected()
        } else {
            highlighted = hit.first
            highlightedEntry = hit.second
            selectionListener?.onValueSelected(hit.second, hit.first)
        }
        invalidate()
    }

    protected fun dp(value: Float): Float = value * resources.displayMetrics.density

    protected fun sp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    protected fun useTextStyle(component: ComponentBase?, color: Int = component?.textColor ?: Color.BLACK,
                               size: Float = component?.textSize ?: 10f) {
        textPaint.style = Paint.Style.FILL
        textPaint.color = color
        textPaint.textSize = sp(size)
        textPaint.typeface = component?.typeface
    }

    protected fun label(axis: AxisBase, value: Float): String = axis.valueFormatter.getFormattedValue(value, axis)

    /**
     * The label values of axis in min..max: labelCount of them evenly spaced when forced, else
     * about that many a round step (1, 2 or 5 times a power of ten) apart.
     */
    protected fun axisValues(axis: AxisBase, min: Float, max: Float): List<Float> {
        val count = axis.labelCount
        if (axis.isForceLabelsEnabled) return (0 until count).map { min + it * (max - min) / (count - 1) }
        val raw = (max - min) / (count - 1)
        if (!(raw > 0f)) return listOf(min)
        val magnitude = 10.0.pow(floor(log10(raw.toDouble()))).toFloat()
        val step = listOf(1f, 2f, 5f, 10f).map { it * magnitude }.first { it >= raw * 0.999f }
        val first = ceil(min / step) * step
        return generateSequence(first) { it + step }.takeWhile { it <= max + step * 0.001f }.toList()
    }

    /** Draws one colour box and label per data set, and takes the legend's room out of area. */
    private fun drawLegend(canvas: Canvas, area: RectF) {
        if (!legend.isEnabled) return
        useTextStyle(legend)
        val box = textPaint.textSize * 0.8f
        val gap = dp(legend.xEntrySpace)
        val lineHeight = textPaint.fontSpacing + dp(legend.yEntrySpace)
        val maxWidth = area.width() - 2 * dp(legend.xOffset)

        val lines = mutableListOf(mutableListOf<Pair<Int, String>>())
        val lineWidths = mutableListOf(0f)
        for (set in data.dataSets) {
            val itemWidth = box + dp(4f) + textPaint.measureText(set.label)
            val line = lines.last()
            val vertical = legend.orientation == Legend.LegendOrientation.VERTICAL
            val wraps = legend.isWordWrapEnabled && lineWidths.last() + itemWidth > maxWidth
            if (line.isNotEmpty() && (vertical || wraps)) {
                lines.add(mutableListOf())
                lineWidths.add(0f)
            }
            lines.last().add(set.color to set.label)
            lineWidths[lineWidths.size - 1] += itemWidth + if (lines.last().size > 1) gap else 0f
        }

        val blockHeight = maxOf(lines.size * lineHeight, legend.mNeededHeight)
        val top = when (legend.verticalAlignment) {
            Legend.LegendVerticalAlignment.TOP -> area.top + dp(legend.yOffset)
            Legend.LegendVerticalAlignment.CENTER -> area.centerY() - blockHeight / 2
            Legend.LegendVerticalAlignment.BOTTOM -> area.bottom - dp(legend.yOffset) - blockHeight
        }
        lines.forEachIndexed { index, line ->
            var x = when (legend.horizontalAlignment) {
                Legend.LegendHorizontalAlignment.LEFT -> area.left + dp(legend.xOffset)
                Legend.LegendHorizontalAlignment.CENTER -> area.centerX() - lineWidths[index] / 2
                Legend.LegendHorizontalAlignment.RIGHT -> area.right - dp(legend.xOffset) - lineWidths[index]
            }
            val baseline = top + index * lineHeight - textPaint.ascent()
            for ((color, text) in line) {
                fillPaint.color = color
                canvas.drawRect(x, baseline - box, x + box, baseline, fillPaint)
                x += box + dp(4f)
                canvas.drawText(text, x, baseline, textPaint)
                x += textPaint.measureText(text) + gap
            }
        }

        if (!legend.isDrawInsideEnabled) {
            when (legend.verticalAlignment) {
                Legend.LegendVerticalAlignment.TOP -> area.top = top + blockHeight
                Legend.LegendVerticalAlignment.BOTTOM -> area.bottom = top
                Legend.LegendVerticalAlignment.CENTER -> {}
            }
        }
    }
}
