/*
 * Drives the competitions screen from the fair-play request, which yields a list of FairPlayTeam.
 * While loading, the pager and tabs are hidden behind the Lottie animation. On success the
 * animation is removed and the teams go to the fragment. On error the animation is removed and
 * ErrorManagementHelper gets the exception with retry and back-to-root actions. The fragment's
 * listener must be an Activity, because it is the context for the animation, the error UI and the
 * broadcast.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

/**
 * Observer for the [CompetitionsViewModel.fairPlay]
 */
class FairPlayObserver(val fragment: CompetitionsFragment): Observer<Resource<List<FairPlayTeam>>> {

    override fun onChanged(resource: Resource<List<FairPlayTeam>>) {

        // A null listener, or one that is not an Activity, turns the whole update into a no-op,
        // including the loading toggle.
        fragment.listener?.let { listener ->
            val activity = listener as? Activity

            activity?.let {

                when (resource.status) {

                    Resource.Status.LOADING -> {

                        // INVISIBLE rather than GONE keeps the layout from shifting while the
                        // animation is shown. The horizontal picker is not touched by this
                        // observer.
                        fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility =  View.INVISIBLE
                        fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility =  View.INVISIBLE

                        fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView))
                    }

                    Resource.Status.SUCCESS -> {

                        fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), show = false)

                        // A SUCCESS must carry a list, since the !! throws on null data before
                        // fairPlayRetrieved runs.
                        fragment.fairPlayRetrieved(resource.data!!)
                    }

                    Resource.Status.ERROR -> {

                        fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), show = false)

                        // Retry calls fairPlay again with the group id current at retry time. The
                        // message comes from ErrorHelper.fairPlayError, and back-to-root sends the
                        // local backToRoot broadcast.
                        ErrorManagementHelper
                            .getInstance()
                            .manageError(
                                it,
                                resource.exception,
                                onRetry = {
                                    fragment.viewModel
                                        .fairPlay(
                                            fragment.groupId
                                        )
                                },
                                errorDisplay = ErrorHelper.fairPlayError(null),
                                onBackToRoot = {

                                    val intent = Intent("backToRoot")
                                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                                }
                            )
                    }
                }

            }
        }
    }
}
