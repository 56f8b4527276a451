/*
 * Mirrors SubscribeToPlayerObserver for removing a favourite. Loading shows a loading alert.
 * Success hides it, deletes the player stored under the fragment's playerToUnsubscribeId and shows
 * a confirmation dialog. The dialog's callback broadcasts "databaseItemsChanged" and plays the
 * favourite animation backwards. It also sets the fragment's isAnimationReversed flag so that the
 * subscribe path later undoes the reversal. Errors go to ErrorManagementHelper with a retry.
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
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.velvenex.ecuador.modules.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class UnsubscribeToPlayerObserver<T>(private val fragment: PlayerFragment) : Observer<Resource<SubscribeToEntityResponse>>
{

    override fun onChanged(resource: Resource<SubscribeToEntityResponse>)
    {
        // Without an Activity listener no dialog can be shown, so the update is dropped.
        val activity = fragment.listener as? Activity


        if (activity != null)
            when (resource.status)
            {
                Resource.Status.LOADING ->
                    DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, true)
                Resource.Status.SUCCESS ->
                {
                    DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, false)
                    // The delete and the dialog run in order within one main-thread coroutine, so
                    // the confirmation appears only after deletePlayer returns.
                    GlobalScope.launch(Dispatchers.Main) {
                        DatabaseRepository(activity).deletePlayer(
                                fragment.viewModel.playerToUnsubscribeId
                        )
                        DialogHelper.getInstance().showOKAlert(
                                activity,
                                R.string.subscription_changed_title,
                                R.string.unsubscribed_to_player, R.drawable.ic_favourite_player
                        ) {
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                            (activity as? MainActivity)?.let {
                                // Records that the view's speed is about to become negative;
                                // SubscribeToPlayerObserver reads this to flip it back.
                                fragment.isAnimationReversed = true
                                // Order matters here: speed is set to 2 and then negated to -2 by
                                // reverseAnimationSpeed, so playAnimation runs backwards at double
                                // speed.
                                it.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).speed = 2f
                                it.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).reverseAnimationSpeed()
                                it.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).playAnimation()
                            }
                        }
                    }

                }
                Resource.Status.ERROR ->
                {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)
                    // The retry repeats the unsubscribe with the same playerToUnsubscribeId. False
                    // is passed here, where the subscribe observer passes true.
                    ErrorManagementHelper.getInstance().manageError(activity, resource.exception, null, ErrorHelper.subscribeToEntityError(null, false), initialRetry = {
                        fragment.viewModel.unsubscribeToPlayer(fragment.viewModel.playerToUnsubscribeId)
                    }, logoutErrorDismissedCallback = {})
                }

                else ->
                {
                }
            }
    }
}
