/*
 * Shows a warning when the local database already marks the given team as notified. Otherwise it
 * shows a yes/cancel dialog titled with the team's name, whose yes action passes the team to the
 * view model's subscription call.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.SearchTeam
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper

internal suspend fun sureToSubscribeToTeamAction(activity: Activity, fragment: FavouritesFragment, team: SearchTeam) {
    val database = DatabaseRepository(activity)

    // A null team identifier is checked as -1, so the lookup still runs rather than throwing.
    if(database.isNotifyingTeam(team.identifier?.toLong() ?: -1))
        DialogHelper.instance.showOKAlert(
            activity,
            R.string.ups,
            R.string.already_notifying_team,
            R.drawable.ic_warning_circle
        )
    else
        DialogHelper.instance.showTwoButtonsAlert(
            activity,
            team.name(),
            R.string.sure_to_subscribe_to_team,
            R.drawable.ic_favourite_team,
            R.string.yes,
            { fragment.viewModel.subscribeToTeam(team) },
            R.string.cancel
        )
}
