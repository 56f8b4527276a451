// Stand-in for MPAndroidChart's XAxis: the horizontal axis of a line chart, or the spoke labels of
// a radar chart; the library is not served here.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {

    enum class XAxisPosition { TOP, BOTTOM, BOTTOM_INSIDE }

    var position: XAxisPosition = XAxisPosition.TOP

    // Set both as a property and through its setter by the app; see AxisBase.
    @JvmName("applyPosition")
    fun setPosition(pos: XAxisPosition) {
        position = pos
    }
}
