/*
 * Mirrors the results flow for the sanctions list of a group and match day. While the request is
 * loading, the pager and tabs are hidden and a Lottie animation fills the container. Success turns
 * the animation off and passes the list to the fragment. Failure turns it off and hands the
 * exception to the error helper.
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
import com.velvenex.ecuador.entities.Sanction
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

class CompetitionsFragmentSanctionsObserver (private val fragment: CompetitionsFragment): Observer<Resource<List<Sanction>>> {

    override fun onChanged(t: Resource<List<Sanction>>) {
        // If the listener is null or not an Activity, every update, errors included, is dropped
        // without any UI change.
        val activity = fragment.listener as? Activity

        activity?.let {
            when (t.status) {
                Resource.Status.LOADING -> {
                    fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.INVISIBLE
                    fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.INVISIBLE

                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView))
                }

                Resource.Status.SUCCESS -> {
                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView), false)
                    // The !! assumes every SUCCESS update carries a list. An empty list still
                    // reaches the fragment.
                    fragment.sanctionsRetrieved(t.data!!)
                }

                Resource.Status.ERROR -> {
                    fragment.showLottieLoading(it, fragment.requireView().findViewById(R.id.competitionsContainerView), false)
                    // Retry asks for sanctions again with requestingSanctionsMatchDay, not the
                    // fragment's current match day, so that field must still hold the failed
                    // request's day. Declining an update broadcasts "backToRoot" locally rather
                    // than closing the activity.
                    ErrorManagementHelper.getInstance().manageError(
                        activity = it,
                        exception = t.exception,
                        retry = {
                            fragment.viewModel.sanctions(fragment.groupId, fragment.requestingSanctionsMatchDay)
                        },
                        financialErrorText = ErrorHelper.committeError(null),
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
