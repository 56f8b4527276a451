/*
 * Holds the views of one team-stats row, looked up once when the holder is built so that binding
 * code can fill them without repeated lookups. The fields form a header part, a first group of
 * texts with PieViews for won, drawn and lost matches and for scored and conceded goals, and a
 * second group that pairs position, points, scored goals and conceded goals each with a text and a
 * LineChart. Every property is non-null, so the inflated row layout must contain each id, or
 * construction throws.
 */
package com.velvenex.ecuador.modules.team

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import az.plainpie.PieView
import com.github.mikephil.charting.charts.LineChart
import com.velvenex.ecuador.R

class TeamStatsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val unfoldedContainerView1 : View = view.findViewById(R.id.unfoldedContainerView1)
    val groupNameTextView : TextView = view.findViewById(R.id.teamStatsNameTextView)
    val teamStatsDescriptionTextView : TextView = view.findViewById(R.id.teamStatsDescriptionTextView)
    val lowContainerView : View = view.findViewById(R.id.lowContainerView)

    //Grupo 1
    val wonDrawLostMatchesTextView : TextView = view.findViewById(R.id.wonDrawLostMatchesTextView)
    /**
     * These three pies sit beside the text for won, drawn and lost matches.
     */
    val wonGamesPieView : PieView = view.findViewById(R.id.wonGamesPieView)
    val drawGamesPieView : PieView = view.findViewById(R.id.drawGamesPieView)
    val lostGamesPieView : PieView = view.findViewById(R.id.lostGamesPieView)
    val scoredConcededGoalsTextView : TextView = view.findViewById(R.id.scoredConcededGoalsTextView)
    val scoredGoalsPieView : PieView = view.findViewById(R.id.scoredGoalsPieView)
    val concededGoalsPieView : PieView = view.findViewById(R.id.concededGoalsPieView)

    //Grupo 2
    val positionTextView : TextView = view.findViewById(R.id.positionTextView)
    /**
     * Each LineChart comes from MPAndroidChart and is paired with the text above it.
     */
    val positionLineChart : LineChart = view.findViewById(R.id.positionLineChart)
    val pointsTextView : TextView = view.findViewById(R.id.pointsTextView)
    val pointsLineChart : LineChart = view.findViewById(R.id.pointsLineChart)
    val scoredGoalsTextView : TextView = view.findViewById(R.id.scoredGoalsTextView)
    val scoredGoalsLineChart : LineChart = view.findViewById(R.id.scoredGoalsLineChart)
    val concededGoalsTextView : TextView = view.findViewById(R.id.concededGoalsTextView)
    val concededGoalsLineChart : LineChart = view.findViewById(R.id.concededGoalsLineChart)
}
