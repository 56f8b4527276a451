/*
 * Shows a warning when the local database already marks the given player as notified. Otherwise it
 * shows a yes/cancel dialog titled with the player's name, whose yes action asks the fragment's
 * view model to subscribe.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.SearchPlayer
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper

internal suspend fun sureToSubscribeToPlayerAction(activity: Activity, fragment: FavouritesFragment, player: SearchPlayer) {
    val database = DatabaseRepository(activity)

    // A null player identifier is checked as -1, so the lookup still runs rather than throwing.
    if(database.isNotifyingPlayer(player.identifier?.toLong() ?: -1))
        DialogHelper.instance.showOKAlert(
            activity,
            R.string.ups,
            R.string.already_notifying_player,
            R.drawable.ic_warning_circle
        )
    else
        DialogHelper.instance.showTwoButtonsAlert(
            activity,
            player.name(),
            R.string.sure_to_subscribe_to_player,
            R.drawable.ic_favourite_player,
            R.string.yes,
            { fragment.viewModel.subscribeToPlayer(player) },
            R.string.cancel
        )
}
