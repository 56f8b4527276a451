// Stand-in for MPAndroidChart's YAxis: a vertical axis of a line chart, or the value axis of a
// radar chart; the library is not served here.
package com.github.mikephil.charting.components

class YAxis : AxisBase()
