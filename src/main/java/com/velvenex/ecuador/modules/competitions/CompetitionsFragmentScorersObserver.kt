/*
 * Handles loading, success and failure of the top-scorers request the same way the results and
 * sanctions observers do. While loading, the pager and tabs are hidden behind a Lottie view in the
 * container. On success the fragment receives the scorers list. On failure the error helper gets a
 * retry for the same group and match day.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

class CompetitionsFragmentScorersObserver(private val fragment: CompetitionsFragment): Observer<Resource<List<Scorer>>> {

    override fun onChanged(t: Resource<List<Scorer>>) {
        val activity = fragment.listener as? Activity

        activity?.let {
            when (t.status) {
                Resource.Status.LOADING -> {
                    // Both views are hidden with INVISIBLE, so they keep their space. This
                    // observer never makes them visible again itself.
                    fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.INVISIBLE
                    fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.INVISIBLE

                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView))
                }

                Resource.Status.SUCCESS -> {
                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView), false)
                    // The loading view is switched off before the list is delivered. The !! throws
                    // if a SUCCESS update has no data.
                    fragment.scorersRetrieved(t.data!!)
                }

                Resource.Status.ERROR -> {
                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView), false)
                    // Retry re-requests scorers using requestingScorersMatchDay, read when the
                    // retry runs. Declining an update sends the local "backToRoot" broadcast
                    // rather than finishing the activity.
                    ErrorManagementHelper.getInstance().manageError(
                        activity = it,
                        exception = t.exception,
                        retry = {
                            fragment.viewModel.scorers(fragment.groupId, fragment.requestingScorersMatchDay)
                        },
                        financialErrorText = ErrorHelper.scorersError(null),
                        onUpdateVersionCancel = {
                            val intent = Intent("backToRoot")
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
                        }
                    )
                }
            }
        }
    }

}
