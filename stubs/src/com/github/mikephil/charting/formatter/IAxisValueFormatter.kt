// Stand-in for MPAndroidChart's IAxisValueFormatter: turns an axis value into its label; the
// library is not served here.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

fun interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase?): String
}
