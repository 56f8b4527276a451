/*
 * Maps each calendar request state onto CompetitionsFragment. While loading, the pager and tabs
 * are hidden and the loading animation runs in the container. A success ends the animation and
 * gives the nested list to calendarRetrieved. An error ends it and passes the exception to
 * ErrorManagementHelper, which offers a retry and a dismiss action.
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
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Resource.Status.ERROR
import com.velvenex.ecuador.entities.Resource.Status.LOADING
import com.velvenex.ecuador.entities.Resource.Status.SUCCESS
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class CalendarObserver constructor(private val fragment: CompetitionsFragment) :
    Observer<Resource<List<List<CalendarItem>>>> {

    override fun onChanged(resource: Resource<List<List<CalendarItem>>>?) {
        // The cast must yield an Activity; with no listener, or a listener that is not an
        // Activity, each update is ignored.
        fragment.listener?.let {
            (it as? Activity)?.let { activity ->
                when (resource!!.status) {
                    LOADING -> {
                        // Nothing in this observer restores the visibility of the pager or the
                        // tabs.
                        fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.INVISIBLE
                        fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.INVISIBLE

                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView))
                    }

                    SUCCESS -> {
                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)

                        // The inner lists are passed on unchanged, and null data on SUCCESS
                        // throws.
                        fragment.calendarRetrieved(resource.data!!)
                    }

                    ERROR -> {
                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)

                        ErrorManagementHelper.getInstance().manageError(
                            activity = activity,
                            exception = resource.exception,
                            error = ErrorHelper.calendarError(null),
                            onRetryClick = { fragment.viewModel.calendar(fragment.groupId) },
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
