// Stand-in for MPAndroidChart's LineDataSet: the entries of one line with its width, colour and
// point circles; the library is not served here.
package com.github.mikephil.charting.data

import android.graphics.Color
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(yVals: List<Entry>, label: String) : DataSet<Entry>(yVals, label), ILineDataSet {
    /** In dp. */
    override var lineWidth: Float = 1f
    /** In dp. */
    override var circleRadius: Float = 4f

    private var drawCircles = true
    override val isDrawCirclesEnabled: Boolean get() = drawCircles

    private var circleColorValue = Color.rgb(140, 234, 255)
    override val circleColor: Int get() = circleColorValue

    fun setDrawCircles(enabled: Boolean) {
        drawCircles = enabled
    }

    fun setCircleColor(color: Int) {
        circleColorValue = color
    }
}
