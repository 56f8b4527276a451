/*
 * Shows each state of a team request on the team screen, and skips every state when the fragment's
 * listener is not an Activity. The loader and its removal both target teamContainerView through
 * requireView, so the fragment's view must exist whenever a state arrives. On error, the retry
 * rebuilds the request from teamDetails["teamId"] and currentSeasonId, so it reloads whichever
 * season was picked last.
 */
package com.velvenex.ecuador.modules.team

import android.app.Activity
import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

/**
 * Observer for [TeamViewModel.team]: the loader on the team's container while it loads, the team
 * to the fragment, or the error with a retry of the same team and a way back to the root.
 */
internal class TeamObserver(private val fragment: TeamFragment) : Observer<Resource<Team>> {

    override fun onChanged(resource: Resource<Team>) {
        (fragment.listener as? Activity)?.let { activity ->
            val container = fragment.requireView().findViewById<ConstraintLayout>(R.id.teamContainerView)
            when (resource.status) {
                Resource.Status.LOADING -> fragment.showLottieLoading(activity, container)
                Resource.Status.SUCCESS -> {
                    fragment.showLottieLoading(activity, container, false)
                    // A SUCCESS resource must carry its team, because data is read with !!.
                    fragment.teamRetrieved(resource.data!!)
                }
                Resource.Status.ERROR -> {
                    fragment.showLottieLoading(activity, container, false)
                    // The way back goes through a backToRoot local broadcast, not through the
                    // fragment.
                    ErrorManagementHelper.instance.manageError(activity,
                            resource.exception,
                            onRetry = { fragment.viewModel.team(fragment.teamDetails["teamId"] ?: "", fragment.currentSeasonId) },
                            errorDisplay = ErrorHelper.teamError(null),
                            onBackToRoot = { LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("backToRoot")) })
                }
                else -> {
                }
            }
        }
    }
}
