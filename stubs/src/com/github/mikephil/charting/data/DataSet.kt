// Stand-in for MPAndroidChart's DataSet: a labelled list of entries with its colour and value
// text settings; the library is not served here.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.Typeface
import com.github.mikephil.charting.interfaces.datasets.IDataSet

abstract class DataSet<E : Entry>(override val entries: List<E>, override val label: String) : IDataSet {
    override var color: Int = Color.rgb(140, 234, 255)
    override var valueTextColor: Int = Color.BLACK
    /** In sp. */
    override var valueTextSize: Float = 9f
    override var valueTypeface: Typeface? = null

    private var drawValues = true
    override val isDrawValuesEnabled: Boolean get() = drawValues

    override fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }
}
