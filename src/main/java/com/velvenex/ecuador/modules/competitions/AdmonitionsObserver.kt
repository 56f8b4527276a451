/*
 * Drives the competitions screen from the admonitions request state. LOADING hides the pager and
 * tabs and calls showLottieLoading on the container. SUCCESS calls it again with false and hands
 * the list to admonitionsRetrieved. ERROR calls it with false and passes the exception to
 * ErrorManagementHelper together with a retry action and a dismiss action.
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
import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Resource.Status.ERROR
import com.velvenex.ecuador.entities.Resource.Status.LOADING
import com.velvenex.ecuador.entities.Resource.Status.SUCCESS
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class AdmonitionsObserver constructor(private val fragment: CompetitionsFragment) :
    Observer<Resource<List<Admonition>>> {

    override fun onChanged(resource: Resource<List<Admonition>>?) {
        // Nothing happens for any status, even LOADING, unless the fragment's listener is set and
        // is an Activity; that activity is the context for the loading and error calls.
        fragment.listener?.let {
            (it as? Activity)?.let { activity ->
                when (resource!!.status) {
                    LOADING -> {
                        // This observer only hides the pager and tabs; nothing in it makes them
                        // visible again.
                        fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.INVISIBLE
                        fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.INVISIBLE

                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView))
                    }

                    SUCCESS -> {
                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)

                        // Throws if a SUCCESS resource carries null data.
                        fragment.admonitionsRetrieved(resource.data!!)
                    }

                    ERROR -> {
                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)

                        ErrorManagementHelper.getInstance().manageError(
                            activity = activity,
                            exception = resource.exception,
                            error = ErrorHelper.admonitionsError(null),
                            onRetryClick = { fragment.viewModel.admonitions(fragment.groupId, fragment.requestingAdmonitionsMatchDay) },
                            onDismissCallback = {
                                LocalBroadcastManager.getInstance(activity)
                                    .sendBroadcast(Intent("backToRoot"))
                            }
                        )
                    }
                    else -> Unit
                }
            }
        }
    }
}
