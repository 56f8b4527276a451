// Stand-in for MPAndroidChart's Description: the chart's description label, which the app only
// switches off; the library is not served here.
package com.github.mikephil.charting.components

class Description : ComponentBase()
