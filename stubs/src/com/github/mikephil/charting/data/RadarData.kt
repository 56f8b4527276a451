// Stand-in for MPAndroidChart's RadarData: the radar data sets of a radar chart; the library is not
// served here.
package com.github.mikephil.charting.data

class RadarData(dataSets: List<RadarDataSet>) : ChartData<RadarDataSet>(dataSets)
