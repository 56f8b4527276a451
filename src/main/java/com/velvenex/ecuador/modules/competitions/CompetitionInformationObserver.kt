/*
 * Drives the competitions screen from the competition-information request: each emitted Resource
 * either shows the loading animation, or hides it and hands the data to the fragment, or hides it
 * and routes the failure to the shared error handler. All work is skipped unless the fragment's
 * listener is an Activity, which is the context for the animation, the error UI and the broadcast.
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
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.yarolegovich.discretescrollview.DiscreteScrollView

/**
 * Observer for the [CompetitionsViewModel.competitionInformation]
 */
class CompetitionInformationObserver(private val fragment: CompetitionsFragment): Observer<Resource<CompetitionInformationResponse>> {

    /**
     * Runs on every status change. Because fragment.view is dereferenced with !!, it must only be
     * delivered while the fragment's view exists.
     */
    override fun onChanged(resource: Resource<CompetitionInformationResponse>) {
        fragment.listener?.let { listener ->
            val activity = listener as? Activity

            activity?.let {

                when (resource.status) {

                    Resource.Status.LOADING -> {

                        // While loading, the pager, the tabs and the horizontal picker are set to
                        // INVISIBLE, so they keep their layout space while the Lottie animation is
                        // shown over the container.
                        fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility =  View.INVISIBLE
                        fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility =  View.INVISIBLE
                        fragment.view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).visibility =  View.INVISIBLE

                        fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView))
                    }

                    Resource.Status.SUCCESS -> {

                        fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), show = false)

                        // The data is passed on as it is, without !!, so the fragment receives
                        // null if a SUCCESS carries no data.
                        fragment.competitionInformationRetrieved(resource.data)
                    }

                    Resource.Status.ERROR -> {

                        fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), show = false)

                        // The retry lambda reads fragment.groupId when it runs, not when the error
                        // arrives, so it re-requests whatever group is current then. Back-to-root
                        // sends a local broadcast with the action backToRoot to receivers
                        // registered in this process.
                        ErrorManagementHelper
                            .getInstance()
                            .manageError(
                                it,
                                resource.exception,
                                onRetry = {
                                    fragment.viewModel
                                        .competitionInformation(
                                            fragment.groupId
                                        )
                                },
                                errorDisplay = ErrorHelper.competitionError(null),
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
