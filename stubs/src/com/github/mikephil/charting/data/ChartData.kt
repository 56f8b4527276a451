// Stand-in for MPAndroidChart's ChartData: the data sets a chart shows, with their value ranges;
// the library is not served here.
package com.github.mikephil.charting.data

import android.graphics.Typeface
import com.github.mikephil.charting.interfaces.datasets.IDataSet

abstract class ChartData<T : IDataSet>(dataSets: List<T>) {
    private val sets: MutableList<T> = dataSets.toMutableList()

    val dataSets: List<T> get() = sets
    val dataSetCount: Int get() = sets.size
    val entryCount: Int get() = sets.sumOf { it.entries.size }

    val xMin: Float get() = sets.flatMap { it.entries }.minOfOrNull { it.x } ?: 0f
    val xMax: Float get() = sets.flatMap { it.entries }.maxOfOrNull { it.x } ?: 0f
    val yMin: Float get() = sets.flatMap { it.entries }.minOfOrNull { it.y } ?: 0f
    val yMax: Float get() = sets.flatMap { it.entries }.maxOfOrNull { it.y } ?: 0f

    fun getDataSetByIndex(index: Int): T = sets[index]

    /** Removes the data set at index; false when there is none there. */
    fun removeDataSet(index: Int): Boolean {
        if (index !in sets.indices) return false
        sets.removeAt(index)
        return true
    }

    fun setDrawValues(enabled: Boolean) = sets.forEach { it.setDrawValues(enabled) }

    fun setValueTextColor(color: Int) = sets.forEach { it.valueTextColor = color }

    fun setValueTextSize(size: Float) = sets.forEach { it.valueTextSize = size }

    fun setValueTypeface(typeface: Typeface?) = sets.forEach { it.valueTypeface = typeface }
}
