// Stand-in for MPAndroidChart's Entry: one (x, y) value of a data set; the library is not served
// here.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float, var data: Any? = null)
