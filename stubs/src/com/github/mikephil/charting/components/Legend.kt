// Stand-in for MPAndroidChart's Legend: where and how a chart lists its data sets' colours and
// labels; the library is not served here.
package com.github.mikephil.charting.components

class Legend : ComponentBase() {

    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var verticalAlignment: LegendVerticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment: LegendHorizontalAlignment = LegendHorizontalAlignment.LEFT
    var orientation: LegendOrientation = LegendOrientation.HORIZONTAL
    /** In dp. */
    var xEntrySpace: Float = 6f
    /** In dp. */
    var yEntrySpace: Float = 0f
    var isWordWrapEnabled: Boolean = false

    /** The least height, in pixels, the legend takes. */
    @JvmField
    var mNeededHeight: Float = 0f

    private var drawInside = false
    /** Inside, the legend is drawn over the chart; outside, the chart gives it room. */
    val isDrawInsideEnabled: Boolean get() = drawInside

    fun setDrawInside(value: Boolean) {
        drawInside = value
    }
}
