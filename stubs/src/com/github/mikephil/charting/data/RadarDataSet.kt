// Stand-in for MPAndroidChart's RadarDataSet: the entries of one radar polygon with its line, fill
// and highlight settings; the library is not served here.
package com.github.mikephil.charting.data

import android.graphics.Color

class RadarDataSet(yVals: List<RadarEntry>, label: String) : DataSet<RadarEntry>(yVals, label) {
    /** In dp. */
    var lineWidth: Float = 2.5f
    var fillColor: Int = Color.rgb(140, 234, 255)
    /** 0..255. */
    var fillAlpha: Int = 85
    var isDrawHighlightCircleEnabled: Boolean = false

    private var drawFilled = false
    val isDrawFilledEnabled: Boolean get() = drawFilled

    private var drawHighlightIndicators = true
    val isDrawHighlightIndicatorsEnabled: Boolean get() = drawHighlightIndicators

    fun setDrawFilled(filled: Boolean) {
        drawFilled = filled
    }

    fun setDrawHighlightIndicators(enabled: Boolean) {
        drawHighlightIndicators = enabled
    }
}
