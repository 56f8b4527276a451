// Stand-in for MPAndroidChart's RadarEntry: one value of a radar data set, placed on the spoke of
// its index; the library is not served here.
package com.github.mikephil.charting.data

open class RadarEntry(value: Float, data: Any?) : Entry(0f, value, data)
