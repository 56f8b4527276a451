/*
 * Follows the classification request for CompetitionsFragment. LOADING hides the view pager and
 * tab layout and shows the loading animation. SUCCESS stops the animation and sends the rows to
 * classificationsRetrieved. ERROR stops it and asks ErrorManagementHelper to report the exception,
 * giving it a retry action and a dismiss action.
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
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Resource.Status.ERROR
import com.velvenex.ecuador.entities.Resource.Status.LOADING
import com.velvenex.ecuador.entities.Resource.Status.SUCCESS
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class ClassificationObserver constructor(private val fragment: CompetitionsFragment) :
    Observer<Resource<List<Classification>>> {

    override fun onChanged(resource: Resource<List<Classification>>?) {
        // Each status is handled only when the fragment's listener is an Activity; otherwise the
        // update is silently dropped.
        fragment.listener?.let {
            (it as? Activity)?.let { activity ->
                when (resource!!.status) {
                    LOADING -> {
                        fragment.view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.INVISIBLE
                        // These two views are hidden here but never shown again by this observer.
                        fragment.view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.INVISIBLE

                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView))
                    }

                    SUCCESS -> {
                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)

                        // Null data on a SUCCESS status throws here.
                        fragment.classificationsRetrieved(resource.data!!)
                    }

                    ERROR -> {
                        fragment.showLottieLoading(activity, fragment.view!!.findViewById<ConstraintLayout>(R.id.competitionsContainerView), false)

                        ErrorManagementHelper.getInstance().manageError(
                            activity = activity,
                            exception = resource.exception,
                            error = ErrorHelper.classificationsError(null),
                            onRetryClick = { fragment.viewModel.classification(fragment.groupId, fragment.requestingClassificationMatchDay) },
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
