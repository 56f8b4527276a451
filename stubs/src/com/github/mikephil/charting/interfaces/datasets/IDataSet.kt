// Stand-in for MPAndroidChart's IDataSet: what every data set holds (its entries, label, colour
// and value text); the library is not served here.
package com.github.mikephil.charting.interfaces.datasets

import android.graphics.Typeface
import com.github.mikephil.charting.data.Entry

interface IDataSet {
    val label: String
    val entries: List<Entry>
    var color: Int
    var valueTextColor: Int
    var valueTextSize: Float
    var valueTypeface: Typeface?
    val isDrawValuesEnabled: Boolean
    fun setDrawValues(enabled: Boolean)
}
