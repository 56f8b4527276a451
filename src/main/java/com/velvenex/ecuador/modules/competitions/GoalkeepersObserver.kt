/*
 * Reacts to each goalkeepers Resource emitted to it. While loading, it hides the competition pager
 * and tabs and shows a loading animation in the container. On success, it dismisses the animation
 * and hands the list to the fragment. On error, it dismisses the animation and passes the
 * exception to the shared error handler, along with a retry action built from the fragment and the
 * failed resource and an ignore action built from the activity. Nothing runs unless the fragment's
 * listener is an Activity, which also serves as the Context.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class GoalkeepersObserver(private val fragment: CompetitionsFragment) : Observer<Resource<List<Goalkeeper>>> {

    /**
     * Needs the fragment to still have a view, since every branch dereferences it with !!; any
     * status not matched below falls through the when untouched.
     */
    override fun onChanged(resource: Resource<List<Goalkeeper>>) {

        (fragment.listener as? Activity)?.let {

            // Acción según el estado de tipo Resource<>
            when {

                resource.status == Resource.Status.LOADING -> {
                    fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.INVISIBLE
                    fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.INVISIBLE
                    fragment.showLottieLoading(it as Context, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView))
                }

                resource.status == Resource.Status.SUCCESS -> {
                    fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)
                    // Assumes a SUCCESS resource always carries data; a null list would throw
                    // here.
                    fragment.goalkeepersRetrieved(resource.data!!)
                }

                resource.status == Resource.Status.ERROR -> {
                    fragment.showLottieLoading(it, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)
                    ErrorManagementHelper.getInstance()
                        .manageError(
                            it,
                            resource.exception,
                            goalkeepersErrorText = ErrorHelper.goalkeepersError(null),
                            goalkeepersRetryAction = GoalkeepersRetry(fragment, resource),
                            goalkeepersIgnoreAction = GoalkeepersBackToRoot(it)
                        )
                }
            }
        }
    }
}
