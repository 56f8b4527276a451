// Stand-in for MPAndroidChart's MPPointF: a point or offset in pixels; the library is not served
// here.
package com.github.mikephil.charting.utils

class MPPointF(@JvmField var x: Float, @JvmField var y: Float)
