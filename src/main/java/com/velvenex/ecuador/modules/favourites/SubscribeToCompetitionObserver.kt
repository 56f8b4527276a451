/*
 * Handles each state of a competition subscription request for the favourites fragment and, on
 * success, also offers to save a shortcut. Loading and error follow the club observer: first a
 * progress dialog, then the shared error handler. On success the competition built from the
 * fragment's selected group, phase, competition and season is stored. The repository is then asked
 * whether the group already has a shortcut, which decides between a yes/no prompt and a plain
 * confirmation. Every success path ends with the databaseItemsChanged local broadcast once the
 * user answers.
 */
package com.velvenex.ecuador.modules.favourites

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SubscribeToCompetitionObserver<T>(private val fragment: FavouritesFragment) : Observer<Resource<SubscribeToEntityResponse>> {

    /**
     * Nothing happens unless the listener is an Activity, so in that case the loading dialog is
     * neither shown nor hidden.
     */
    override fun onChanged(resource: Resource<SubscribeToEntityResponse>) {
        (fragment.listener as? Activity)?.let { activity ->

            when (resource.status) {
                Resource.Status.LOADING -> DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, true)

                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, null, false)

                    GlobalScope.launch(Dispatchers.Main) {
                        // All four selected fields are dereferenced with !!, so they must be set
                        // before a SUCCESS arrives, or this coroutine throws a
                        // NullPointerException.
                        DatabaseRepository(activity).insert(
                            FavouriteCompetition(
                                fragment.selectedGroup!!,
                                fragment.selectedPhase!!,
                                fragment.selectedCompetition!!,
                                fragment.selectedSeason!!
                            )
                        )


                        // Ask for adding it to shortcuts too
                        if (!DatabaseRepository(activity).isShortcut(fragment.selectedGroup!!.identifier.toLong())) {
                            // The shortcut test gets only the group identifier as a Long. When it
                            // reports no shortcut, the user chooses whether to add one as well;
                            // choosing no skips any confirmation and sends the broadcast at once.
                            DialogHelper.getInstance().showTwoButtonsAlert(
                                activity,
                                R.string.shortcuts,
                                R.string.add_to_shortcuts_too,
                                R.drawable.ic_database_circle,
                                R.string.yes,
                                {
                                    // The shortcut takes the same four selections as the
                                    // favourite, but in season, competition, phase, group order,
                                    // which differs from the FavouriteCompetition constructor
                                    // order.
                                    DatabaseRepository(activity).insert(
                                        FavouriteShortcut(
                                            fragment.selectedSeason!!,
                                            fragment.selectedCompetition!!,
                                            fragment.selectedPhase!!,
                                            fragment.selectedGroup!!
                                        )
                                    )

                                    // Subscribed + shortcut
                                    DialogHelper.getInstance().showOKAlert(
                                        activity,
                                        R.string.subscription_changed_title,
                                        R.string.subscribed_to_competition_and_shortcut,
                                        R.drawable.ic_favourite_competition
                                    ) {
                                        // On the yes path the broadcast waits until the combined
                                        // subscription-and-shortcut confirmation is dismissed.
                                        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                            Intent("databaseItemsChanged")
                                        )
                                    }
                                },
                                R.string.no, {
                                    // Only subscribed
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                                }
                            )
                            // The shortcut was already added --> show subscribe OK alert
                        } else {
                            // Reached when a shortcut already exists for the group; the user sees
                            // only the subscription confirmation and, on dismissal, the broadcast.
                            DialogHelper.getInstance().showOKAlert(
                                activity,
                                R.string.subscription_changed_title,
                                R.string.subscribed_to_competition,
                                R.drawable.ic_favourite_competition
                            ) {
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                            }
                        }
                    }
                }

                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                    // Passes a lambda that calls subscribeToCompetition again with the view
                    // model's competitionToSubscribe, so the error flow can repeat the request.
                    ErrorManagementHelper.getInstance().manageError(
                        activity,
                        resource.exception,
                        null,
                        ErrorHelper.subscribeToEntityError(
                            null, true, null
                        ), 0, 0, { fragment.viewModel.subscribeToCompetition(fragment.viewModel.competitionToSubscribe) },
                        null,
                        {}
                    )
                }
            }
        }
    }

}
