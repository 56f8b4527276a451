/*
 * Radar entry that carries an extra integer for the marker popup to display.
 */
package com.velvenex.ecuador.custom.charts

import com.github.mikephil.charting.data.RadarEntry

class RadarValueEntry(value: Float, data: Any?) : RadarEntry(value, data) {
    constructor(value: Float) : this(value, null)
    var markerValue: Int = 0
}
