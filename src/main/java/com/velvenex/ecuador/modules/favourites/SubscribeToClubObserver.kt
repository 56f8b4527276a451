/*
 * Reacts to each state of a club subscription request for the favourites fragment. Loading shows a
 * blocking progress dialog. Success hides it, stores the club held in
 * fragment.viewModel.clubToSubscribe as a local favourite, confirms it, and then sends a local
 * broadcast. Error hides the dialog and hands the exception to the shared error handler.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SubscribeToClubObserver<T>(private val fragment: FavouritesFragment) : Observer<Resource<SubscribeToEntityResponse>> {

    /**
     * Everything runs only when the fragment's listener is an Activity; otherwise each status is
     * dropped, including the dismissal of the loading dialog.
     */
    override fun onChanged(resource: Resource<SubscribeToEntityResponse>) {
        (fragment.listener as? Activity)?.let { activity ->

            when (resource.status) {
                Resource.Status.LOADING -> DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, true)

                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, null, false)

                    GlobalScope.launch(Dispatchers.Main) {
                        DatabaseRepository(activity).insert(
                            FavouriteClub(
                                fragment.viewModel.clubToSubscribe
                            )
                        )

                        DialogHelper.getInstance().showOKAlert(
                            activity,
                            R.string.subscription_changed_title,
                            R.string.subscribed_to_club,
                            R.drawable.ic_favourite_club
                        ) {
                            // The broadcast is sent only after the user dismisses the OK alert, so
                            // receivers of databaseItemsChanged react after the confirmation.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                        }
                    }
                }

                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                    // Passes a lambda that calls subscribeToClub again with the same stored club,
                    // which lets the error flow repeat the request.
                    ErrorManagementHelper.getInstance().manageError(
                        activity,
                        resource.exception,
                        null,
                        ErrorHelper.subscribeToEntityError(
                            null, true, null
                        ), 0, 0, { fragment.viewModel.subscribeToClub(fragment.viewModel.clubToSubscribe) },
                        null,
                        {}
                    )
                }
            }
        }
    }
}
