// Stand-in for MPAndroidChart's ILineDataSet: what a line chart reads from a data set; the
// library is not served here.
package com.github.mikephil.charting.interfaces.datasets

interface ILineDataSet : IDataSet {
    val lineWidth: Float
    val isDrawCirclesEnabled: Boolean
    val circleRadius: Float
    val circleColor: Int
}
