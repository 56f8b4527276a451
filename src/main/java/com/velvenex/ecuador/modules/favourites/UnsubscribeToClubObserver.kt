/*
 * Follows each state of the club-unsubscription request and drives the favourites screen's
 * dialogs. While loading, it shows a loading dialog. On success, it deletes the club from the
 * local database, shows a confirmation, and sends a local broadcast from that alert's callback. On
 * error, it passes the exception to the shared error handler with a retry that repeats the request
 * for the club id held in the view model.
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

internal class UnsubscribeToClubObserver (private val fragment: FavouritesFragment) : Observer<Resource<SubscribeToEntityResponse>> {
    override fun onChanged(data: Resource<SubscribeToEntityResponse>) {
        (fragment.listener as? Activity)?.let { activity ->
            when (data.status) {
                Resource.Status.LOADING -> DialogHelper.instance.showLoadingAlert(activity, R.string.loading, true)

                Resource.Status.SUCCESS -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)

                    // The delete and the alert run in order inside one coroutine on the main
                    // dispatcher. GlobalScope means the job is not cancelled with the fragment.
                    GlobalScope.launch(Dispatchers.Main) {
                        // clubToUnsubscribeId is read when success arrives, so it must still hold
                        // the id of the club that was sent.
                        DatabaseRepository(activity).deleteClub(fragment.viewModel.clubToUnsubscribeId)
                        DialogHelper.instance.showOKAlert(
                            activity,
                            R.string.subscription_changed_title,
                            R.string.unsubscribed_to_club,
                            R.drawable.ic_favourite_club
                        ) { LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged")) }
                    }
                }

                Resource.Status.ERROR -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // The loading dialog is closed first so it does not stay behind the error
                    // dialog. Choosing back does nothing.
                    ErrorManagementHelper.instance.manageError(
                        activity,
                        data.exception,
                        error = ErrorHelper.subscribeToEntityError(null, false),
                        retry = { fragment.viewModel.unsubscribeToClub(fragment.viewModel.clubToUnsubscribeId) },
                        back = {}
                    )
                }

                else -> {}
            }
        }
    }
}
