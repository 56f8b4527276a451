/*
 * Drives the competition screen while the match results for a group and match day load. The pager
 * and tabs are hidden behind a Lottie loading view, the list is handed to the fragment on success,
 * and the error helper is called on failure. Updates are ignored unless the fragment's listener is
 * an Activity.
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
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

class CompetitionsFragmentResultsObserver (private val fragment: CompetitionsFragment): Observer<Resource<List<Match>>> {

    override fun onChanged(t: Resource<List<Match>>) {
        val activity = fragment.listener as? Activity

        activity?.let {
            when (t.status) {
                Resource.Status.LOADING -> {
                    // INVISIBLE keeps the pager and tabs in the layout while hiding them.
                    // requireView throws if the fragment has no view, so updates must only arrive
                    // while its view exists.
                    fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.INVISIBLE
                    fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.INVISIBLE

                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView))
                }

                Resource.Status.SUCCESS -> {
                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView), false)
                    // A SUCCESS update is expected to carry data. A null list throws here.
                    fragment.resultsRetrieved(t.data!!)
                }

                Resource.Status.ERROR -> {
                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView), false)
                    // The retry lambda reads groupId and currentMatchDay when it is invoked, not
                    // when the error arrives. Declining an update sends a local "backToRoot"
                    // broadcast, which only receivers registered with LocalBroadcastManager get,
                    // instead of finishing the activity.
                    ErrorManagementHelper.getInstance().manageError(
                        activity = it,
                        exception = t.exception,
                        retry = {
                            fragment.viewModel.results(fragment.groupId, fragment.currentMatchDay)
                        },
                        financialErrorText = ErrorHelper.resultsError(null),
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
