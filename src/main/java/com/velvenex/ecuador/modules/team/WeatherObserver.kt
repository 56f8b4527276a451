/*
 * Delivers a match-preview weather result to the matches page of the team screen, or sends a
 * failure to error handling with a retry. The request's inputs live in the fragment's
 * requestingPreview, requestingPreviewMatch, requestingPreviewPosition and
 * requestingPreviewMatchDay fields, which the success path and the retry both read.
 */
package com.velvenex.ecuador.modules.team

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

class WeatherObserver(private val fragment: TeamFragment) : Observer<Resource<Pair<String, Int>>> {

    override fun onChanged(resource: Resource<Pair<String, Int>>) {
        val activity = fragment.listener as? Activity
        if (activity != null) {
            // With no LOADING branch, any status other than SUCCESS and ERROR returns without
            // touching the dialog.
            when(resource.status) {
                Resource.Status.SUCCESS -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)

                    // Posting defers the update to a later message on the current thread's looper,
                    // and the result is dropped unless the pager shows page 2 at that moment.
                    Handler().post {
                        // instantiateItem on position 2 hands back that page's object from the
                        // adapter; previewOK gets the pair's string and number, and
                        // requestingPreview must be non-null here.
                        if (fragment.requireView().findViewById<ViewPager>(R.id.teamViewPager).currentItem == 2) {
                            (fragment.requireView().findViewById<ViewPager>(R.id.teamViewPager).adapter?.instantiateItem(fragment.requireView().findViewById<ViewPager>(R.id.teamViewPager), 2) as? TeamMatchesFragment)?.previewOK(
                                fragment.requestingPreviewPosition,
                                fragment.requestingPreview!!, resource.data!!.first, resource.data!!.second
                            )
                        }
                    }

                }
                Resource.Status.ERROR -> {
                    DialogHelper.getInstance().showLoadingAlert(activity, show = false)
                    // The flag passed to weather is true only for a preview hour other than
                    // midnight: "18:30:00" gives true, while null or "00:00:00" gives false.
                    ErrorManagementHelper.getInstance().manageError(activity,
                        resource.exception, errorMessage = ErrorHelper.previewError(null), retry = {
                            fragment.viewModel.weather(fragment.requestingPreview?.aemetCode ?: "", fragment.requestingPreviewMatch!!,
                                fragment.requestingPreviewMatch?.groupId ?: "", fragment.requestingPreview?.hour != null && fragment.requestingPreview?.hour != "00:00:00", fragment.requestingPreviewMatchDay)
                        }, cancel = {})
                }
                else -> return
            }
        }

    }
}
