// Stand-in for MPAndroidChart's AxisBase: an axis's line, labels, range and label formatter; the
// library is not served here.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.IAxisValueFormatter

abstract class AxisBase : ComponentBase() {
    var axisLineColor: Int = Color.GRAY

    /** Labels show whole numbers as such and other values with one decimal. */
    var valueFormatter: IAxisValueFormatter = IAxisValueFormatter { value, _ ->
        if (value == value.toInt().toFloat()) value.toInt().toString() else String.format("%.1f", value)
    }

    /** Set by the caller; until then the chart takes the range from its data. */
    var axisMaximum: Float = 0f
        set(value) {
            field = value
            isAxisMaxCustom = true
        }
    var axisMinimum: Float = 0f
        set(value) {
            field = value
            isAxisMinCustom = true
        }
    var isAxisMaxCustom = false
        private set
    var isAxisMinCustom = false
        private set

    var labelCount: Int = 6
        private set
    /** When on, exactly labelCount labels, evenly spaced; otherwise about that many at round values. */
    var isForceLabelsEnabled: Boolean = false
        private set

    private var drawAxisLine = true
    val isDrawAxisLineEnabled: Boolean get() = drawAxisLine
    private var drawGridLines = true
    val isDrawGridLinesEnabled: Boolean get() = drawGridLines
    private var drawLabels = true
    val isDrawLabelsEnabled: Boolean get() = drawLabels

    fun setDrawAxisLine(enabled: Boolean) {
        drawAxisLine = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }

    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count.coerceIn(2, 25)
        isForceLabelsEnabled = force
    }

    // The app sets these both as properties and through their setters; the setter forms are
    // plain functions under other JVM names so that both compile.
    @JvmName("applyAxisMaximum")
    fun setAxisMaximum(max: Float) {
        axisMaximum = max
    }

    @JvmName("applyAxisMinimum")
    fun setAxisMinimum(min: Float) {
        axisMinimum = min
    }

    /** The chart takes the range's top from its data again. */
    fun resetAxisMaximum() {
        isAxisMaxCustom = false
    }

    fun resetAxisMinimum() {
        isAxisMinCustom = false
    }

    @JvmName("applyValueFormatter")
    fun setValueFormatter(formatter: IAxisValueFormatter) {
        valueFormatter = formatter
    }

    @JvmName("applyTextColor")
    fun setTextColor(color: Int) {
        textColor = color
    }
}
