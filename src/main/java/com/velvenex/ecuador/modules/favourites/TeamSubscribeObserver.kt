/*
 * Turns each state of a team-subscription request into UI: a loading alert, then either a stored
 * FavouriteTeam with a confirmation alert, or the shared error handler offering a retry. The team
 * is read from fragment.viewModel.teamToSubscribe when the result arrives, so that field must
 * still hold the requested team at that point.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TeamSubscribeObserver(private val fragment: FavouritesFragment) :
    Observer<Resource<SubscribeToEntityResponse>> {

    /**
     * If fragment.listener is not an Activity, every status is ignored, so not even the loading
     * alert is turned off.
     */
    override fun onChanged(resource: Resource<SubscribeToEntityResponse>) {
        (fragment.listener as? Activity)?.let { activity ->
            when (resource.status) {
                Resource.Status.LOADING -> {
                    DialogHelper.instance.showLoadingAlert(
                        activity,
                        R.string.loading,
                        true
                    )
                }

                Resource.Status.SUCCESS -> {
                    // Passing show = false turns off the loading alert raised in the LOADING
                    // branch before the next dialog appears.
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // Store the team locally, then tell listeners that the favourites changed
                    GlobalScope.launch(Dispatchers.Main) {
                        // The coroutine runs in GlobalScope, so it is not cancelled with the
                        // fragment, and the insert finishes before the alert below is shown.
                        DatabaseRepository(activity).insert(
                            FavouriteTeam(fragment.viewModel.teamToSubscribe)
                        )
                        DialogHelper.instance.showOKAlert(
                            activity,
                            R.string.subscription_changed_title,
                            R.string.subscribed_to_team,
                            R.drawable.ic_favourite_team
                        ) {
                            // The broadcast is sent only from the OK alert's callback, after the
                            // insert, and receivers must register for this exact action string.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                Intent("databaseItemsChanged")
                            )
                        }
                    }
                }

                Resource.Status.ERROR -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // The retry reads teamToSubscribe again when it runs rather than using a
                    // captured value, and back does nothing.
                    ErrorManagementHelper.instance.manageError(
                        activity,
                        resource.exception,
                        error = ErrorHelper.subscribeToEntityError(null, true),
                        retry = { fragment.viewModel.subscribeToTeam(fragment.viewModel.teamToSubscribe) },
                        back = {}
                    )
                }
            }
        }
    }
}
