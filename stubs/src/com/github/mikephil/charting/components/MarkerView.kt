// Stand-in for MPAndroidChart's MarkerView: a view, inflated from the given layout, that a chart
// draws at the selected value; the library is not served here.
package com.github.mikephil.charting.components

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.github.mikephil.charting.charts.Chart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF

open class MarkerView(context: Context, layoutResource: Int) : RelativeLayout(context) {

    /** The chart the marker is drawn in; it keeps the marker inside the chart's bounds. */
    var chartView: Chart<*>? = null

    init {
        LayoutInflater.from(context).inflate(layoutResource, this)
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        measureAndLayout()
    }

    /** Where the marker's top left sits relative to the selected point. */
    open fun getOffset(): MPPointF = MPPointF(0f, 0f)

    /** Called before each draw with the selected value; subclasses fill their views, then call this. */
    open fun refreshContent(e: Entry?, highlight: Highlight?) {
        measureAndLayout()
    }

    /** Draws the marker at the selected point (posX, posY) of the chart's canvas. */
    fun draw(canvas: Canvas, posX: Float, posY: Float) {
        val offset = getOffsetForDrawingAtPoint(posX, posY)
        val saved = canvas.save()
        canvas.translate(posX + offset.x, posY + offset.y)
        draw(canvas)
        canvas.restoreToCount(saved)
    }

    /** getOffset, moved where needed so the marker stays inside the chart. */
    fun getOffsetForDrawingAtPoint(posX: Float, posY: Float): MPPointF {
        val offset = getOffset()
        val chart = chartView ?: return offset
        if (posX + offset.x < 0) offset.x = -posX
        else if (posX + offset.x + width > chart.width) offset.x = chart.width - posX - width
        if (posY + offset.y < 0) offset.y = -posY
        else if (posY + offset.y + height > chart.height) offset.y = chart.height - posY - height
        return offset
    }

    private fun measureAndLayout() {
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        measure(unspecified, unspecified)
        layout(0, 0, measuredWidth, measuredHeight)
    }
}
