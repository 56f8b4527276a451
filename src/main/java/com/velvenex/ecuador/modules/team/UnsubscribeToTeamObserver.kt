/*
 * Turns each state of a team-unsubscribe request into feedback on the fragment's host activity: a
 * loading dialog while pending, a main-thread success callback on the fragment, or error handling
 * whose retry repeats the request.
 */
package com.velvenex.ecuador.modules.team

import android.app.Activity
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UnsubscribeToTeamObserver(private val fragment: TeamFragment) : Observer<Resource<SubscribeToEntityResponse>> {

    override fun onChanged(resource: Resource<SubscribeToEntityResponse>) {
        // Runs only when the fragment's listener is an Activity; otherwise every status is
        // ignored, since the dialogs need an Activity.
        val activity = fragment.listener as? Activity
        if (activity != null) {
            when(resource.status) {
                Resource.Status.LOADING -> DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, true)
                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, R.string.loading, false)
                    // The success handler runs in a coroutine on the main dispatcher, after the
                    // loading dialog has been hidden.
                    GlobalScope.launch(context = Dispatchers.Main) { fragment.teamUnsubscribeSuccess(activity, resource) }
                }
                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)
                    // Retry reads teamToUnsubscribeId when it fires, so the view model must still
                    // hold the id of the team being unsubscribed.
                    ErrorManagementHelper.getInstance().manageError(activity,
                        resource.exception, errorMessage = ErrorHelper.subscribeToEntityError(null, false), retry = {
                            fragment.viewModel.unsubscribeToTeam(fragment.viewModel.teamToUnsubscribeId)
                        }, cancel = {})
                }
                else -> return
            }
        }

    }
}
