package com.velvenex.ecuador.modules.matchrecord

import android.content.Context
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.velvenex.ecuador.R

/**
 * The radar chart's axis labels, in the order its entries are added: goals, yellow cards,
 * substitutions, red cards and table position.
 */
class XAxisValueFormatter(context: Context) : IAxisValueFormatter {

    private val labels = listOf(
            context.getString(R.string.radar_goals),
            context.getString(R.string.radar_yellow_cards),
            context.getString(R.string.radar_substitutions),
            context.getString(R.string.radar_red_cards),
            context.getString(R.string.position)
    )

    override fun getFormattedValue(value: Float, axis: AxisBase?): String = labels[value.toInt() % labels.size]
}
