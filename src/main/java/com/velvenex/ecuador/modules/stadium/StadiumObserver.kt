/*
 * Watches a stream of Resource<Stadium> results and updates the stadium fragment for each status.
 * LOADING shows a Lottie loading view over the stadium container, while SUCCESS and ERROR both
 * switch it off first. SUCCESS then hands the stadium to the fragment, and ERROR passes the
 * exception to ErrorManagementHelper with a retry action and an error action. No update happens
 * unless the fragment's listener is an Activity, which serves as the context.
 */
package com.velvenex.ecuador.modules.stadium

import android.app.Activity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Stadium
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class StadiumObserver internal constructor(internal val fragment: StadiumFragment) : Observer<Resource<Stadium>> {
    override fun onChanged(result: Resource<Stadium>) {
        (fragment.listener as? Activity)?.let { context ->
            when (result.status) {
                // requireView throws IllegalStateException if the fragment has no view yet.
                Resource.Status.LOADING -> fragment.showLottieLoading(context, fragment.requireView().findViewById<ConstraintLayout>(R.id.stadiumContainerView))
                Resource.Status.SUCCESS -> {
                    fragment.showLottieLoading(context, fragment.requireView().findViewById<ConstraintLayout>(R.id.stadiumContainerView), false)
                    // SUCCESS is assumed to carry data, and a null value throws
                    // NullPointerException here.
                    fragment.stadiumRetrieved(result.data!!)
                }
                Resource.Status.ERROR -> {
                    fragment.showLottieLoading(context, fragment.requireView().findViewById<ConstraintLayout>(R.id.stadiumContainerView), false)
                    ErrorManagementHelper.instance.manageError(context,
                            result.exception,
                            errorType = ErrorHelper.stadiumError(null),
                            retryAction = StadiumRetryAction(this, result),
                            errorAction = StadiumErrorAction(context))
                }
                else -> {
                }
            }
        }
    }
}
