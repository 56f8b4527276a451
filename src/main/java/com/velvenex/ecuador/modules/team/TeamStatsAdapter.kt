/*
 * Binds one card per competition in a team's statistics list, with pie views for the latest
 * results and goals and four line charts that plot each entry over time. getItemCount and
 * onBindViewHolder both read team.teamStats(), a list of pairs: the first value is a key passed to
 * Team lookups, and the second is the ordered TeamStat list for that key. Each bind sets the theme
 * colors first. It then fills the pies and charts from the list when its last entry is valid, or
 * resets every view to an empty state. Four private helpers each build one chart's single data set
 * and its tap handler.
 */
package com.velvenex.ecuador.modules.team

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.entities.TeamStat
import com.velvenex.ecuador.helpers.ThemeHelper

class TeamStatsAdapter (private val context: Context, val team: Team, val recyclerView: RecyclerView) : RecyclerView.Adapter<TeamStatsViewHolder>() {
    /**
     * Read once at construction, so the three color fields stay fixed for the adapter's lifetime.
     * A theme switch only shows after a new adapter is created.
     */
    private var isDark: Boolean = ThemeHelper.isDark(context)
    /**
     * tintColor and pseudoTintColor are the same two colors swapped. The dark theme gives an
     * almostGray tint and an almostBlack pseudo tint, and the light theme the reverse.
     */
    private var tintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    /**
     * pseudoTintColor colors the stat labels, axis text, axis lines, chart lines and circles,
     * while tintColor is used only for the description text.
     */
    private var pseudoTintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)



    override fun getItemCount(): Int {
        // A null statistics list yields zero cards. Each position passed to onBindViewHolder then
        // indexes the same list, as long as teamStats() returns the same contents on both calls.
        return team.teamStats()?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamStatsViewHolder {
        // attachToRoot is false because RecyclerView attaches the returned item view itself.
        val item = LayoutInflater.from(context).inflate(R.layout.recycler_team_stats, parent, false)
        return TeamStatsViewHolder(item)
    }

    override fun onBindViewHolder(viewHolder: TeamStatsViewHolder, position: Int) {
        // Update fonts sizes and colors
        viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        // These colors and backgrounds are set on every bind, before any data check. A recycled
        // holder therefore always takes the current theme, whichever branch follows.
        viewHolder.groupNameTextView.setTextColor(if (isDark) Color.WHITE else Color.BLACK)
        viewHolder.teamStatsDescriptionTextView.setTextColor(tintColor)
        viewHolder.lowContainerView.setBackgroundResource(if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)
        viewHolder.wonDrawLostMatchesTextView.setTextColor(pseudoTintColor)
        viewHolder.scoredConcededGoalsTextView.setTextColor(pseudoTintColor)
        viewHolder.positionTextView.setTextColor(pseudoTintColor)
        viewHolder.pointsTextView.setTextColor(pseudoTintColor)
        viewHolder.scoredGoalsTextView.setTextColor(pseudoTintColor)
        viewHolder.concededGoalsTextView.setTextColor(pseudoTintColor)

        // When teamStats() is null, only the colors above are applied and the holder keeps
        // whatever the pies and charts showed before.
        team.teamStats()?.let { statsList ->
            val key = statsList[position].first
            // Ordered TeamStat entries for this competition. The key beside them is passed to
            // competitionName, groupDescription and totalTeamsForGroup.
            val stats = statsList[position].second

            // Set pie chart styles
            viewHolder.wonGamesPieView.setPercentageTextSize(TypedValue.COMPLEX_UNIT_SP, 13.toFloat())
            viewHolder.drawGamesPieView.setPercentageTextSize(TypedValue.COMPLEX_UNIT_SP, 13.toFloat())
            viewHolder.lostGamesPieView.setPercentageTextSize(TypedValue.COMPLEX_UNIT_SP, 13.toFloat())
            viewHolder.scoredGoalsPieView.setPercentageTextSize(TypedValue.COMPLEX_UNIT_SP, 13.toFloat())
            viewHolder.concededGoalsPieView.setPercentageTextSize(TypedValue.COMPLEX_UNIT_SP, 13.toFloat())

            // All five pies share the primary color as their inner background.
            viewHolder.wonGamesPieView.setInnerBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.drawGamesPieView.setInnerBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.lostGamesPieView.setInnerBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.scoredGoalsPieView.setInnerBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
            viewHolder.concededGoalsPieView.setInnerBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))

            // Each pie takes its own color resource, which ties the won, draw, lost, scored and
            // conceded pies to fixed colors.
            viewHolder.wonGamesPieView.setPercentageBackgroundColor(ContextCompat.getColor(context, R.color.won))
            viewHolder.drawGamesPieView.setPercentageBackgroundColor(ContextCompat.getColor(context, R.color.draw))
            viewHolder.lostGamesPieView.setPercentageBackgroundColor(ContextCompat.getColor(context, R.color.lost))
            viewHolder.scoredGoalsPieView.setPercentageBackgroundColor(ContextCompat.getColor(context, R.color.scored))
            viewHolder.concededGoalsPieView.setPercentageBackgroundColor(ContextCompat.getColor(context, R.color.conceded))

            // Set group name
            viewHolder.groupNameTextView.text = team.competitionName(key)

            // Set empty texts
            viewHolder.positionLineChart.setNoDataText(context.getString(R.string.no_data_available))
            // Each chart shows this text when it holds no data, as it does after the clear calls
            // in the empty branch below.
            viewHolder.pointsLineChart.setNoDataText(context.getString(R.string.no_data_available))
            viewHolder.scoredGoalsLineChart.setNoDataText(context.getString(R.string.no_data_available))
            viewHolder.concededGoalsLineChart.setNoDataText(context.getString(R.string.no_data_available))

            // Set pie views
            if (stats.size > 0 && stats.last().isValid()) {
                // This branch runs only when the list is non-empty and its last entry is valid.
                // The size check comes first, so last() is never called on an empty list. Invalid
                // entries earlier in the list are allowed and are skipped when the charts are
                // built.
                viewHolder.teamStatsDescriptionTextView.text = team.groupDescription(key)

                // The pies reflect only the last entry. The earlier entries feed the line charts
                // alone.
                viewHolder.wonGamesPieView.setPercentage(stats.last().wonGamesPercent())
                viewHolder.drawGamesPieView.setPercentage(stats.last().drawGamesPercent())
                viewHolder.lostGamesPieView.setPercentage(stats.last().lostGamesPercent())
                viewHolder.scoredGoalsPieView.setPercentage(stats.last().scoredGoalsPercent())
                viewHolder.concededGoalsPieView.setPercentage(stats.last().concededGoalsPercent())

                // The goal pies show absolute counts and have no tap toggle, unlike the three
                // result pies below.
                viewHolder.scoredGoalsPieView.innerText = stats.last().scoredGoals().toString()
                viewHolder.concededGoalsPieView.innerText = stats.last().concededGoals().toString()

                // A result pie starts with its percentage at one decimal, formatted with the
                // default locale. The tap handler formats the same way, so its comparison stays
                // consistent.
                viewHolder.wonGamesPieView.innerText = "%.01f%%".format(stats.last().wonGamesPercent())
                // Each tap flips the text between the percentage and a won/played count. For
                // example, 3 wins out of 8 games switches the text to "3/8", and the next tap
                // restores the percentage. The check compares against a freshly formatted string,
                // so any text other than the percentage goes back to it.
                viewHolder.wonGamesPieView.setOnClickListener {
                    if (viewHolder.wonGamesPieView.innerText == "%.01f%%".format(stats.last().wonGamesPercent()))
                        viewHolder.wonGamesPieView.innerText = "%d/%d".format(stats.last().won(), stats.last().played())
                    else
                        viewHolder.wonGamesPieView.innerText = "%.01f%%".format(stats.last().wonGamesPercent())
                }

                viewHolder.drawGamesPieView.innerText = "%.01f%%".format(stats.last().drawGamesPercent())
                viewHolder.drawGamesPieView.setOnClickListener {
                    if (viewHolder.drawGamesPieView.innerText == "%.01f%%".format(stats.last().drawGamesPercent()))
                        // Draws are derived rather than read: played minus won minus lost. With 8
                        // played, 3 won and 2 lost, the pie shows "3/8".
                        viewHolder.drawGamesPieView.innerText = "%d/%d".format(stats.last().played() - stats.last().won() - stats.last().lost(), stats.last().played())
                    else
                        viewHolder.drawGamesPieView.innerText = "%.01f%%".format(stats.last().drawGamesPercent())
                }

                viewHolder.lostGamesPieView.innerText = "%.01f%%".format(stats.last().lostGamesPercent())
                viewHolder.lostGamesPieView.setOnClickListener {
                    if (viewHolder.lostGamesPieView.innerText == "%.01f%%".format(stats.last().lostGamesPercent()))
                        // Same toggle for losses, showing lost over played.
                        viewHolder.lostGamesPieView.innerText = "%d/%d".format(stats.last().lost(), stats.last().played())
                    else
                        viewHolder.lostGamesPieView.innerText = "%.01f%%".format(stats.last().lostGamesPercent())
                }

                // Set line charts styles
                viewHolder.positionLineChart.setDrawGridBackground(false)
                // The built-in description label is turned off on each chart, so only the axes and
                // the line are drawn.
                viewHolder.positionLineChart.description.isEnabled = false
                viewHolder.positionLineChart.setDrawBorders(false)

                viewHolder.pointsLineChart.setDrawGridBackground(false)
                viewHolder.pointsLineChart.description.isEnabled = false
                viewHolder.pointsLineChart.setDrawBorders(false)

                viewHolder.scoredGoalsLineChart.setDrawGridBackground(false)
                viewHolder.scoredGoalsLineChart.description.isEnabled = false
                viewHolder.scoredGoalsLineChart.setDrawBorders(false)

                viewHolder.concededGoalsLineChart.setDrawGridBackground(false)
                viewHolder.concededGoalsLineChart.description.isEnabled = false
                viewHolder.concededGoalsLineChart.setDrawBorders(false)

                // The left axes are hidden on all four charts. Values are read from the right
                // axis, which each chart section below configures.
                viewHolder.positionLineChart.axisLeft.isEnabled = false
                viewHolder.pointsLineChart.axisLeft.isEnabled = false
                viewHolder.scoredGoalsLineChart.axisLeft.isEnabled = false
                viewHolder.concededGoalsLineChart.axisLeft.isEnabled = false

                // Update position line chart
                val teams = team.totalTeamsForGroup(key)
                // The group size drives this chart's axis bounds and its label inversion, and it
                // is also passed to positionData so the plotted values match those labels.
                viewHolder.positionLineChart.axisRight.setDrawAxisLine(true)
                viewHolder.positionLineChart.axisRight.setDrawGridLines(false)
                viewHolder.positionLineChart.axisRight.setTextColor(pseudoTintColor)
                // Fixed bounds from 0 to one less than the group size are applied only when the
                // group size is known. Otherwise the chart scales itself.
                if (teams > 0) {
                    // With 20 teams, the axis runs from 0 to 19, which matches the plotted values
                    // totalTeams minus position for positions 1 to 20.
                    viewHolder.positionLineChart.axisRight.setAxisMaximum((teams - 1).toFloat())
                    viewHolder.positionLineChart.axisRight.setAxisMinimum(0f)
                } else {
                    // Resetting matters on recycled holders, where a previous bind may have left
                    // fixed bounds from another group.
                    viewHolder.positionLineChart.axisRight.resetAxisMaximum()
                    viewHolder.positionLineChart.axisRight.resetAxisMinimum()
                }
                // The labels undo the inversion made in positionData. With 20 teams, value 19 is
                // labelled 1 and value 0 is labelled 20, so first place sits at the top. When the
                // group size is unknown, the raw value is shown.
                viewHolder.positionLineChart.axisRight.setValueFormatter { value, _ ->
                    return@setValueFormatter if (teams > 0)
                        (teams - value.toInt()).toString()
                    else
                        value.toInt().toString()
                }
                viewHolder.positionLineChart.xAxis.setDrawAxisLine(true)
                viewHolder.positionLineChart.xAxis.setDrawGridLines(false)
                viewHolder.positionLineChart.xAxis.setTextColor(pseudoTintColor)
                viewHolder.positionLineChart.xAxis.axisLineColor = pseudoTintColor
                // Entries use x values from 1 to the list size, so a maximum of stats.size keeps
                // the last entry inside the axis.
                viewHolder.positionLineChart.xAxis.setAxisMaximum(stats.size.toFloat())
                viewHolder.positionLineChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
                // The labels are "J" followed by the integer x, which is the entry's 1-based index
                // in the list.
                viewHolder.positionLineChart.xAxis.setValueFormatter { value, _ ->
                    return@setValueFormatter "J" + value.toInt()
                }
                // Touch is enabled so that tapping a point fires the value-selected listener that
                // positionData installs, in addition to dragging and pinch zoom.
                viewHolder.positionLineChart.isTouchEnabled = true
                viewHolder.positionLineChart.isDragEnabled = true
                viewHolder.positionLineChart.setScaleEnabled(true)
                viewHolder.positionLineChart.setPinchZoom(true)
                viewHolder.positionLineChart.legend.isEnabled = false
                positionData(viewHolder.positionLineChart, teams, stats)

                // Update points line chart
                viewHolder.pointsLineChart.axisRight.setDrawAxisLine(true)
                viewHolder.pointsLineChart.axisRight.setDrawGridLines(false)
                viewHolder.pointsLineChart.axisRight.setTextColor(pseudoTintColor)
                viewHolder.pointsLineChart.axisRight.setAxisMinimum(0f)
                // The axis reaches three above the last entry's points. For example, 12 points
                // gives an axis from 0 to 15, which leaves room above the final point.
                viewHolder.pointsLineChart.axisRight.setAxisMaximum(stats.last().points() + 3f)
                viewHolder.pointsLineChart.axisRight.setValueFormatter { value, _ ->
                    return@setValueFormatter value.toInt().toString()
                }
                viewHolder.pointsLineChart.xAxis.setDrawAxisLine(true)
                viewHolder.pointsLineChart.xAxis.setDrawGridLines(false)
                viewHolder.pointsLineChart.xAxis.setTextColor(pseudoTintColor)
                viewHolder.pointsLineChart.xAxis.axisLineColor = pseudoTintColor
                viewHolder.pointsLineChart.xAxis.setAxisMaximum(stats.size.toFloat())
                viewHolder.pointsLineChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
                viewHolder.pointsLineChart.xAxis.setValueFormatter { value, _ ->
                    return@setValueFormatter "J" + value.toInt()
                }
                viewHolder.pointsLineChart.isTouchEnabled = true
                viewHolder.pointsLineChart.isDragEnabled = true
                viewHolder.pointsLineChart.setScaleEnabled(true)
                viewHolder.pointsLineChart.setPinchZoom(true)
                viewHolder.pointsLineChart.legend.isEnabled = false
                // pointsData replaces the chart's data and tap listener on every bind, so nothing
                // from a recycled holder's previous card remains.
                pointsData(viewHolder.pointsLineChart, stats)

                // Update scored goals line chart
                viewHolder.scoredGoalsLineChart.axisRight.setDrawAxisLine(true)
                viewHolder.scoredGoalsLineChart.axisRight.setDrawGridLines(false)
                viewHolder.scoredGoalsLineChart.axisRight.setTextColor(pseudoTintColor)
                viewHolder.scoredGoalsLineChart.axisRight.setAxisMinimum(0f)
                // Same headroom rule for goals scored: 7 goals in the last entry gives an axis
                // from 0 to 10.
                viewHolder.scoredGoalsLineChart.axisRight.setAxisMaximum(stats.last().scoredGoals() + 3.toFloat())
                viewHolder.scoredGoalsLineChart.axisRight.setValueFormatter { value, _ ->
                    return@setValueFormatter value.toInt().toString()
                }
                viewHolder.scoredGoalsLineChart.xAxis.setDrawAxisLine(true)
                viewHolder.scoredGoalsLineChart.xAxis.setDrawGridLines(false)
                viewHolder.scoredGoalsLineChart.xAxis.setTextColor(pseudoTintColor)
                viewHolder.scoredGoalsLineChart.xAxis.axisLineColor = pseudoTintColor
                viewHolder.scoredGoalsLineChart.xAxis.setAxisMaximum(stats.size.toFloat())
                viewHolder.scoredGoalsLineChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
                viewHolder.scoredGoalsLineChart.xAxis.setValueFormatter { value, _ ->
                    return@setValueFormatter "J" + value.toInt()
                }
                viewHolder.scoredGoalsLineChart.isTouchEnabled = true
                viewHolder.scoredGoalsLineChart.isDragEnabled = true
                viewHolder.scoredGoalsLineChart.setScaleEnabled(true)
                viewHolder.scoredGoalsLineChart.setPinchZoom(true)
                viewHolder.scoredGoalsLineChart.legend.isEnabled = false
                scoredGoalsData(viewHolder.scoredGoalsLineChart, stats)

                // Update conceded goals line chart
                viewHolder.concededGoalsLineChart.axisRight.setDrawAxisLine(true)
                viewHolder.concededGoalsLineChart.axisRight.setDrawGridLines(false)
                viewHolder.concededGoalsLineChart.axisRight.setTextColor(pseudoTintColor)
                viewHolder.concededGoalsLineChart.axisRight.setAxisMinimum(0f)
                // Same headroom rule, applied to the last entry's goals conceded.
                viewHolder.concededGoalsLineChart.axisRight.setAxisMaximum(stats.last().concededGoals() + 3.toFloat())
                viewHolder.concededGoalsLineChart.axisRight.setValueFormatter { value, _ ->
                    return@setValueFormatter value.toInt().toString()
                }
                viewHolder.concededGoalsLineChart.xAxis.setDrawAxisLine(true)
                viewHolder.concededGoalsLineChart.xAxis.setDrawGridLines(false)
                viewHolder.concededGoalsLineChart.xAxis.setTextColor(pseudoTintColor)
                viewHolder.concededGoalsLineChart.xAxis.axisLineColor = pseudoTintColor
                viewHolder.concededGoalsLineChart.xAxis.setAxisMaximum(stats.size.toFloat())
                viewHolder.concededGoalsLineChart.xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
                viewHolder.concededGoalsLineChart.xAxis.setValueFormatter { value, _ ->
                    return@setValueFormatter "J" + value.toInt()
                }
                viewHolder.concededGoalsLineChart.isTouchEnabled = true
                viewHolder.concededGoalsLineChart.isDragEnabled = true
                viewHolder.concededGoalsLineChart.setScaleEnabled(true)
                viewHolder.concededGoalsLineChart.setPinchZoom(true)
                viewHolder.concededGoalsLineChart.legend.isEnabled = false
                concededGoalsData(viewHolder.concededGoalsLineChart, stats)

            } else {
                // Empty state: every pie is zeroed and its text cleared, so a recycled holder
                // shows no figures from another card.
                viewHolder.wonGamesPieView.setPercentage(0f)
                viewHolder.drawGamesPieView.setPercentage(0f)
                viewHolder.lostGamesPieView.setPercentage(0f)
                viewHolder.scoredGoalsPieView.setPercentage(0f)
                viewHolder.concededGoalsPieView.setPercentage(0f)

                viewHolder.wonGamesPieView.innerText = ""
                viewHolder.drawGamesPieView.innerText = ""
                viewHolder.lostGamesPieView.innerText = ""
                viewHolder.scoredGoalsPieView.innerText = ""
                viewHolder.concededGoalsPieView.innerText = ""
                // The toggle listeners are removed because they capture the stats of the card they
                // were bound to. Left in place, a tap would write that other card's numbers into
                // this one.
                viewHolder.wonGamesPieView.setOnClickListener(null)
                viewHolder.drawGamesPieView.setOnClickListener(null)
                viewHolder.lostGamesPieView.setOnClickListener(null)

                // A placeholder description replaces the group description whenever there is no
                // valid latest entry.
                viewHolder.teamStatsDescriptionTextView.text = context.getString(R.string.no_team_description)

                // Each chart is cleared, and if data is still attached afterwards, its first data
                // set is removed. Either way, the chart falls back to the no-data text set above.
                viewHolder.positionLineChart.clear()
                if (viewHolder.positionLineChart.data != null) {
                    if (viewHolder.positionLineChart.data.dataSetCount > 0)
                        viewHolder.positionLineChart.data.removeDataSet(0)
                }

                viewHolder.pointsLineChart.clear()
                if (viewHolder.pointsLineChart.data != null) {
                    if (viewHolder.pointsLineChart.data.dataSetCount > 0)
                        viewHolder.pointsLineChart.data.removeDataSet(0)
                }

                viewHolder.scoredGoalsLineChart.clear()
                if (viewHolder.scoredGoalsLineChart.data != null) {
                    if (viewHolder.scoredGoalsLineChart.data.dataSetCount > 0)
                        viewHolder.scoredGoalsLineChart.data.removeDataSet(0)
                }

                viewHolder.concededGoalsLineChart.clear()
                if (viewHolder.concededGoalsLineChart.data != null) {
                    if (viewHolder.concededGoalsLineChart.data.dataSetCount > 0)
                        viewHolder.concededGoalsLineChart.data.removeDataSet(0)
                }

            }
        }
    }

    /**
     * Plots the position for each valid entry, inverted against the group size so that better
     * positions sit higher. The tap listener then maps a touched point back to its list entry.
     */
    private fun positionData(lineChart: LineChart, totalTeams: Int, stats: List<TeamStat>) {
        val dataSets = ArrayList<ILineDataSet>()

        val values = ArrayList<Entry>()
        // The counter is 1-based and advances for invalid entries too, so x always equals the list
        // index plus one. For example, [valid, invalid, valid] gives points at x = 1 and x = 3,
        // leaving a gap for the invalid entry.
        var i = 1
        for (value in stats)
            if (value.isValid())
                // y is the group size minus the position. With 20 teams, third place plots at 17.
                values.add(Entry(i++.toFloat(), totalTeams.toFloat() - value.position()))
            else
                i++

        val set1 = LineDataSet(values, context.getString(R.string.position))
        // Every helper uses the same styling: a 2.5 line width, 2.5 radius circles on each point,
        // and value labels hidden, all in pseudoTintColor.
        set1.lineWidth = 2.5f
        set1.setDrawValues(false)
        set1.setDrawCircles(true)
        set1.circleRadius = 2.5f
        set1.setCircleColor(pseudoTintColor)
        set1.valueTextColor = pseudoTintColor
        set1.color = pseudoTintColor
        dataSets.add(set1) // add the datasets

        // create a data object with the datasets
        val data = LineData(dataSets)

        // set data
        lineChart.data = data

        // Forces a redraw, so the new data appears without waiting for another layout pass.
        lineChart.invalidate()

        // A chart holds one value-selected listener, so each bind replaces the previous one along
        // with the data.
        lineChart.setOnChartValueSelectedListener(object: OnChartValueSelectedListener {
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) {
                    // x minus one is the list index, which works because the counter above also
                    // advanced on invalid entries. The toast shows the actual position followed by
                    // a degree sign, not the inverted plotted value.
                    Toast.makeText(context, "J" + e.x.toInt() + ": " + stats[e.x.toInt() - 1].position() + "°", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Plots points per valid entry on the same 1-based x scale as positionData, and shows the
     * points of the tapped entry in a toast.
     */
    private fun pointsData(lineChart: LineChart, stats: List<TeamStat>) {
        val dataSets = ArrayList<ILineDataSet>()

        val values = ArrayList<Entry>()
        var i = 1
        for (value in stats)
            if (value.isValid())
                // The points value is plotted as-is, with no inversion, so the right axis labels
                // show it directly.
                values.add(Entry(i++.toFloat(), value.points().toFloat()))
            else
                i++

        val set1 = LineDataSet(values, context.getString(R.string.position))
        set1.lineWidth = 2.5f
        set1.setDrawValues(false)
        set1.setDrawCircles(true)
        set1.circleRadius = 2.5f
        set1.setCircleColor(pseudoTintColor)
        set1.valueTextColor = pseudoTintColor
        set1.color = pseudoTintColor
        dataSets.add(set1) // add the datasets

        // create a data object with the datasets
        val data = LineData(dataSets)

        // set data
        lineChart.data = data

        lineChart.invalidate()

        lineChart.setOnChartValueSelectedListener(object: OnChartValueSelectedListener {
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) {
                    // x minus one indexes the entry, and the toast appends " ptos." to its points.
                    Toast.makeText(context, "J" + e.x.toInt() + ": " + stats[e.x.toInt() - 1].points() + " ptos.", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Plots goals scored per valid entry, using the same x indexing, gap handling and styling as
     * the other helpers.
     */
    private fun scoredGoalsData(lineChart: LineChart, stats: List<TeamStat>) {
        val dataSets = ArrayList<ILineDataSet>()

        val values = ArrayList<Entry>()
        var i = 1
        for (value in stats)
            if (value.isValid())
                // Invalid entries still advance the counter, so the tap handler below can index
                // stats by x.
                values.add(Entry(i++.toFloat(), value.scoredGoals().toFloat()))
            else
                i++

        val set1 = LineDataSet(values, context.getString(R.string.scored_goals))
        set1.lineWidth = 2.5f
        set1.setDrawValues(false)
        set1.setDrawCircles(true)
        set1.circleRadius = 2.5f
        set1.setCircleColor(pseudoTintColor)
        set1.valueTextColor = pseudoTintColor
        set1.color = pseudoTintColor
        dataSets.add(set1) // add the datasets

        // create a data object with the datasets
        val data = LineData(dataSets)

        // set data
        lineChart.data = data

        lineChart.invalidate()

        lineChart.setOnChartValueSelectedListener(object: OnChartValueSelectedListener {
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) {
                    // The toast shows the tapped entry's goals scored, followed by " goles".
                    Toast.makeText(context, "J" + e.x.toInt() + ": " + stats[e.x.toInt() - 1].scoredGoals() + " goles", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Plots goals conceded per valid entry, built the same way as scoredGoalsData but reading
     * concededGoals.
     */
    private fun concededGoalsData(lineChart: LineChart, stats: List<TeamStat>) {
        val dataSets = ArrayList<ILineDataSet>()

        val values = ArrayList<Entry>()
        var i = 1
        for (value in stats)
            if (value.isValid())
                // Each point pairs the 1-based list position with that entry's goals conceded.
                values.add(Entry(i++.toFloat(), value.concededGoals().toFloat()))
            else
                i++

        val set1 = LineDataSet(values, context.getString(R.string.scored_goals))
        set1.lineWidth = 2.5f
        set1.setDrawValues(false)
        set1.setDrawCircles(true)
        set1.circleRadius = 2.5f
        set1.setCircleColor(pseudoTintColor)
        set1.valueTextColor = pseudoTintColor
        set1.color = pseudoTintColor
        dataSets.add(set1) // add the datasets

        // create a data object with the datasets
        val data = LineData(dataSets)

        // set data
        lineChart.data = data

        lineChart.invalidate()

        lineChart.setOnChartValueSelectedListener(object: OnChartValueSelectedListener {
            override fun onNothingSelected() {}

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (e != null) {
                    // The toast reads concededGoals from the entry at index x minus one and
                    // appends " goles".
                    Toast.makeText(context, "J" + e.x.toInt() + ": " + stats[e.x.toInt() - 1].concededGoals() + " goles", Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
