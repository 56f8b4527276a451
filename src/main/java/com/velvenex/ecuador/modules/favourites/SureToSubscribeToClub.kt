/*
 * Before subscribing to a club, checks the local database and either warns that the club is
 * already being notified or asks the user to confirm; only the Yes button calls
 * fragment.viewModel.subscribeToClub(club), and Cancel has no action.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.SearchClub
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper

suspend fun sureToSubscribeToClub(activity: Activity, fragment: FavouritesFragment, club: SearchClub) {

    val database = DatabaseRepository(activity)

    // A club without an identifier is looked up as -1
    if (database.isNotifyingClub(club.identifier?.toLong() ?: -1)) {
        DialogHelper.instance.showOKAlert(
            activity,
            R.string.ups,
            R.string.already_notifying_club,
            R.drawable.ic_warning_circle
        )
    } else {
        // club.name() is used as the alert title, so the user sees which club they are confirming.
        DialogHelper.instance.showTwoButtonsAlert(
            activity,
            club.name(),
            R.string.sure_to_subscribe_to_club,
            R.drawable.ic_favourite_club,
            R.string.yes,
            { fragment.viewModel.subscribeToClub(club) },
            R.string.cancel
        )
    }
}
