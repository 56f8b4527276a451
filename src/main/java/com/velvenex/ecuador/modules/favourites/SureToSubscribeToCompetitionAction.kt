/*
 * Asks the user to confirm subscribing to the selected competition. If the local database already
 * reports notifications for the fragment's selected group identifier, it shows a warning instead.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper

internal suspend fun sureToSubscribeToCompetitionAction(activity: Activity, fragment: FavouritesFragment) {
    val database = DatabaseRepository(activity)

    // A missing group or identifier is looked up as -1. The yes callback reads selectedGroup again
    // when it runs, so no subscription is sent if it has become null by then.
    if(database.isNotifyingCompetition(fragment.selectedGroup?.identifier?.toLong() ?: -1))
        DialogHelper.instance.showOKAlert(
            activity,
            R.string.ups,
            R.string.already_notifying_competition,
            R.drawable.ic_warning_circle
        )
    else
        DialogHelper.instance.showTwoButtonsAlert(
            activity,
            fragment.selectedCompetition?.name() ?: "",
            R.string.sure_to_subscribe_to_competition,
            R.drawable.ic_favourite_competition,
            R.string.yes,
            { fragment.selectedGroup?.let { fragment.viewModel.subscribeToCompetition(it.identifier) } },
            R.string.cancel
        )
}
