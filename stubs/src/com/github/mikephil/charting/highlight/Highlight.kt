// Stand-in for MPAndroidChart's Highlight: which value of which data set is selected; the library
// is not served here.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int) {

    /** True when both name the same value of the same data set. */
    fun equalTo(other: Highlight?): Boolean =
        other != null && other.x == x && other.dataSetIndex == dataSetIndex
}
