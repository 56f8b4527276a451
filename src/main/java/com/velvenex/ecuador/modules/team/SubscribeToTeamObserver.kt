/*
 * Handles each state of a subscribe-to-team request from the team screen's view model. The
 * activity comes from the fragment's listener, and every state is skipped when that listener is
 * not an Activity. On success the loading alert closes, and a main-thread coroutine stores
 * viewModel.teamToSubscribe in the favourites table before the OK alert opens. That alert's
 * callback broadcasts databaseItemsChanged and plays the star forward. On error the retry sends
 * teamToSubscribe again, so that field must still hold the team when the user retries.
 */
package com.velvenex.ecuador.modules.team

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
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

/**
 * Drives the UI for one subscribe-to-team request from the team screen: a loading alert, the team
 * saved in the favourites' table plus a notice on success (the star plays to its favourite end),
 * and a retryable error dialog otherwise.
 */
class SubscribeToTeamObserver(private val fragment: TeamFragment) : Observer<Resource<SubscribeToEntityResponse>> {

    override fun onChanged(resource: Resource<SubscribeToEntityResponse>) {
        (fragment.listener as? Activity)?.let { activity ->
            when (resource.status) {
                Resource.Status.LOADING -> DialogHelper.instance.showLoadingAlert(activity, R.string.loading, true)
                // The loading alert is closed before the coroutine starts, so it is gone before
                // the OK alert opens.
                Resource.Status.SUCCESS -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // Dispatchers.Main keeps the insert call and the alert on the UI thread, and
                    // the alert is only requested after insert returns.
                    GlobalScope.launch(Dispatchers.Main) {
                        DatabaseRepository(activity).insert(FavouriteTeam(fragment.viewModel.teamToSubscribe))
                        DialogHelper.instance.showOKAlert(activity, R.string.subscription_changed_title,
                                R.string.subscribed_to_team, R.drawable.ic_favourite_team) {
                            // This is a local broadcast, so only receivers registered with this
                            // app's LocalBroadcastManager get it.
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                            // The unsubscribe success leaves the speed reversed and says so in
                            // isAnimationReversed: undo that once before playing forward.
                            val favouriteView = activity.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView)
                            if (fragment.isAnimationReversed) {
                                // The flag is cleared so that a later success does not undo a
                                // reversal that is no longer there.
                                fragment.isAnimationReversed = false
                                favouriteView.reverseAnimationSpeed()
                            }
                            // A speed of 2f plays the composition forward at twice its rate.
                            favouriteView.speed = 2f
                            favouriteView.playAnimation()
                        }
                    }
                }
                Resource.Status.ERROR -> {
                    DialogHelper.instance.showLoadingAlert(activity, show = false)
                    // The error text and the retry both concern the subscription; back does
                    // nothing, so the user stays on the team screen.
                    ErrorManagementHelper.instance.manageError(activity, resource.exception,
                            error = ErrorHelper.subscribeToEntityError(null, true),
                            retry = { fragment.viewModel.subscribeToTeam(fragment.viewModel.teamToSubscribe) },
                            back = {})
                }
                else -> {
                }
            }
        }
    }
}
