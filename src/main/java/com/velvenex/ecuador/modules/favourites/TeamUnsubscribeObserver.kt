/*
 * Turns each state of a request to remove a team from the user's favourites, published by the view
 * model of FavouritesFragment, into dialogs on the host activity. Loading shows a loading alert,
 * and success and error both hide it first. On success the team whose id sits in
 * teamToUnsubscribeId is deleted from the local database, and a confirmation alert is shown whose
 * callback broadcasts a change notice. On error the failure goes to ErrorManagementHelper, whose
 * retry calls unsubscribeToTeam again with that same stored id.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Keeps the fragment so its listener can be cast to the activity and its view model can be read
 * again on each emission.
 */
internal class TeamUnsubscribeObserver constructor(fragment: FavouritesFragment) : Observer<Resource<SubscribeToEntityResponse>> {
    private val fragment = fragment

    override fun onChanged(response: Resource<SubscribeToEntityResponse>) {
        // Only react while the fragment is attached to an activity
        (fragment.listener as? Activity)?.let { activity ->
            when (response.status) {
                Resource.Status.LOADING -> {
                    DialogHelper.getInstance()
                        .showLoadingAlert(activity, R.string.loading, true)
                }

                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance()
                        .showLoadingAlert(activity, show = false)
                    // The delete runs on the main dispatcher in GlobalScope, which is not tied to
                    // the fragment's lifecycle, so the alert appears only after deleteTeam
                    // returns.
                    GlobalScope.launch(Dispatchers.Main) {
                        val databaseRepository =
                            DatabaseRepository(activity)
                        databaseRepository.deleteTeam(fragment.viewModel.teamToUnsubscribeId)

                        DialogHelper.getInstance().showOKAlert(activity,
                            R.string.subscription_changed_title,
                            R.string.unsubscribed_to_team,
                            R.drawable.ic_favourite_team
                        ) {
                            // Sent from the alert's callback rather than directly after the
                            // delete, and receivers must filter on this exact action string.
                            LocalBroadcastManager.getInstance(activity)
                                .sendBroadcast(
                                    Intent(
                                        "databaseItemsChanged"
                                    )
                                )
                        }
                    }
                }

                Resource.Status.ERROR -> {
                    DialogHelper.getInstance()
                        .showLoadingAlert(activity, show = false)
                    ErrorManagementHelper.getInstance().manageError(
                        activity,
                        response.exception,
                        error = ErrorHelper.subscribeToEntityError(null, false),
                        retry = {
                            fragment.viewModel.unsubscribeToTeam(fragment.viewModel.teamToUnsubscribeId)
                        }
                    ) { }
                }

                else -> {
                }
            }
        }
    }
}
