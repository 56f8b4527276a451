/*
 * Handles the weather answer that follows a match preview request for one CompetitionsFragment. On
 * success it hides the loading alert and, if the results page is showing, passes the preview
 * stored on the fragment plus the weather pair to ResultsFragment.previewOK. On failure it hides
 * the alert and offers a retry that repeats the weather request from the fragment's requesting*
 * fields. Nothing happens while the fragment has no activity listener.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment

class WeatherObserver(
    private val fragment: CompetitionsFragment
) : Observer<Resource<Pair<String, Int>>> {

    override fun onChanged(resource: Resource<Pair<String, Int>>) {
        (fragment.listener as? Activity)?.let { activity ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)
                    // Posting defers the update to a later main-loop message. requireView throws
                    // if the view is gone by then.
                    Handler().post {
                        val viewPager: ViewPager =
                            fragment.requireView().findViewById(R.id.competitionViewPager)
                        viewPager.let {
                            // Page 0 is the results page, and other pages ignore the answer.
                            if (it.currentItem == 0) {
                                val resultsFragment: ResultsFragment? =
                                    (it.adapter?.instantiateItem(it, 0) as? ResultsFragment)
                                // The pair's first and second values fill the slots where
                                // matchSelected passes weatherDescription and weatherIcon.
                                // requestingPreview must already be set when this runs.
                                resultsFragment?.previewOK(
                                    fragment.requestingPreviewPosition,
                                    fragment.requestingPreview!!,
                                    resource.data!!.first,
                                    resource.data.second
                                )
                            }
                        }
                    }
                }
                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)
                    // Retry sends the same request again. A missing aemetCode becomes an empty
                    // string, and the flag is true only for a real kick-off hour: "18:30:00" gives
                    // true, while "00:00:00" or no hour gives false.
                    ErrorManagementHelper.getInstance().manageError(
                        activity,
                        resource.exception,
                        previewErrorTitle = ErrorHelper.previewError(null),
                        retryClick = {
                            fragment.viewModel.weather(
                                fragment.requestingPreview?.aemetCode ?: "",
                                fragment.requestingPreviewMatch!!,
                                fragment.groupId,
                                fragment.requestingPreview?.let { preview ->
                                    preview.hour != null && preview.hour != "00:00:00"
                                } ?: false,
                                fragment.requestingPreviewMatchDay
                            )
                        },
                        cancelClick = {}
                    )
                }
                else -> {
                }
            }
        }
    }
}
