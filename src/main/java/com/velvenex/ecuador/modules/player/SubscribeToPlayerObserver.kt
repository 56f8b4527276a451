/*
 * Reacts to each state of a subscribe-to-player request. Loading shows a loading alert. Success
 * hides it, saves the fragment's playerToSubscribe as a FavouritePlayer in the local database and
 * shows a confirmation dialog. The dialog's callback sends a local "databaseItemsChanged"
 * broadcast and plays the favourite Lottie animation forward. It shares the fragment's
 * isAnimationReversed flag with UnsubscribeToPlayerObserver, which sets it, so the two keep the
 * animation's direction in step.
 */
package com.velvenex.ecuador.modules.player

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.velvenex.ecuador.modules.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class SubscribeToPlayerObserver<T>(private val fragment: PlayerFragment) : Observer<Resource<SubscribeToEntityResponse>>
{
    override fun onChanged(resource: Resource<SubscribeToEntityResponse>)
    {
        // Every branch needs an Activity; if the fragment's listener is not one, the update is
        // ignored.
        val activity = fragment.listener as? Activity

        if (activity != null)
            when (resource.status)
            {
                Resource.Status.LOADING ->
                    DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, true)
                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, false)
                    // The insert and the dialog run in order inside one main-thread coroutine, so
                    // the confirmation appears only after insert returns.
                    GlobalScope.launch(Dispatchers.Main) {
                        DatabaseRepository(activity).insert(
                                FavouritePlayer(fragment.viewModel.playerToSubscribe)
                        )
                        DialogHelper.getInstance().showOKAlert(
                                activity,
                                R.string.subscription_changed_title,
                                R.string.subscribed_to_player, R.drawable.ic_favourite_player
                        ) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                            (activity as? MainActivity)?.let {
                                // Unsubscribing leaves a negative speed, 2 reversed to -2.
                                // Reversing here flips it back before the speed is set to 2, so
                                // the animation plays forward.
                                if (fragment.isAnimationReversed) {
                                    fragment.isAnimationReversed = false
                                    it.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).reverseAnimationSpeed()
                                }
                                it.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).speed = 2f
                                it.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).playAnimation()
                            }
                        }
                    }
                }
                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, false)
                    // The retry lambda repeats the request with the same playerToSubscribe. True
                    // is passed here, where the unsubscribe observer passes false.
                    ErrorManagementHelper.getInstance().manageError(activity, resource.exception, null,
                            ErrorHelper.subscribeToEntityError(null, true), initialRetry = {
                        fragment.viewModel.subscribeToPlayer(fragment.viewModel.playerToSubscribe)
                    }, logoutErrorDismissedCallback = {})
                }
                else -> {
                }
            }
    }
}
