package com.velvenex.ecuador.modules.team

import android.app.Activity
import android.widget.TextView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.entities.TeamPlayerSeason
import com.velvenex.ecuador.helpers.smallYears

/**
 * A season picked in the team's seasons list: the header names it and the team of that season is
 * loaded (teamRetrieved then marks it in the list).
 */
class SeasonSelectedAction(private val activity: Activity, private val fragment: TeamFragment, private val team: Team) : (TeamPlayerSeason) -> Unit {

    override fun invoke(season: TeamPlayerSeason) {
        fragment.currentSeasonId = season.identifier
        activity.findViewById<TextView>(R.id.collapsingCenterTextView)?.text =
                String.format(activity.getString(R.string.team_header), fragment.teamDetails["teamName"], smallYears(season.name))
        fragment.viewModel.team(team.identifier ?: "", season.identifier)
    }
}
