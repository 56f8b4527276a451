/*
 * Marker popup for radar chart highlights, showing one number above the touched point.
 */
package com.velvenex.ecuador.custom.charts

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.velvenex.ecuador.R

@SuppressLint("ViewConstructor")
class RadarMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e is RadarValueEntry) {
            // RadarValueEntry carries its own display number instead of using the chart value.
            findViewById<TextView>(R.id.radarMarkerTextView).text = e.markerValue.toString()
        } else {
            // Other entries show their x value as an integer, or "-" when there is no entry.
            findViewById<TextView>(R.id.radarMarkerTextView).text = e?.x?.toInt()?.run { String.format("%d", this) } ?: "-"
        }

        super.refreshContent(e, highlight)
    }

    override fun getOffset(): MPPointF {
        // Centers the marker horizontally on the point and lifts it its full height plus 10 pixels
        // above it.
        return MPPointF((-(width / 2)).toFloat(), (-height - 10).toFloat())
    }
}
