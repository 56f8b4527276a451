// Stand-in for MPAndroidChart's ComponentBase: the switch, offsets and text style shared by a
// chart's axes, legend and description; the library is not served here.
package com.github.mikephil.charting.components

import android.graphics.Color
import android.graphics.Typeface

abstract class ComponentBase {
    var isEnabled: Boolean = true
    /** In dp. */
    var xOffset: Float = 5f
    /** In dp. */
    var yOffset: Float = 5f
    var typeface: Typeface? = null
    /** In sp. */
    var textSize: Float = 10f
    var textColor: Int = Color.BLACK
}
