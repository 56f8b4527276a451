// Stand-in for MPAndroidChart's LineData: the line data sets of a line chart; the library is not
// served here.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(dataSets: List<ILineDataSet>) : ChartData<ILineDataSet>(dataSets)
