/*
 * Reacts to each state of the selected news item's details request. LOADING shows the loading
 * animation. SUCCESS stores the returned content on the selected item, hides the animation and
 * renders the item's HTML in the content web view. ERROR hides the animation and passes the
 * exception to the error manager along with a retry that asks for the details again. Nothing
 * happens when the listener is not an Activity or the resource is null.
 */
package com.velvenex.ecuador.modules.news

import android.app.Activity
import android.os.Build
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

internal class NewDetailsObserver(private val fragment: NewDetailsFragment) : Observer<Resource<String>>  {
    override fun onChanged(resource: Resource<String>?) {
                    (fragment.listener as? Activity)?.let { activity ->
                        resource?.let {
                            when(it.status) {
                                Resource.Status.LOADING -> {
                                    fragment.showLottieLoading(activity, fragment.requireView().findViewById<ConstraintLayout>(R.id.newDetailsLoadingContainerView),true)
                                }
                                Resource.Status.SUCCESS -> {
                                    // The fragment keeps this flag, so it records that details
                                    // arrived even when no item is selected.
                                    fragment.detailsLoaded = true
                                    fragment.selectedNew?.apply {
                                        // The content is stored before the page is built below,
                                        // because the HTML comes from this same selected item.
                                        content = resource.data
                                    }
                                    fragment.showLottieLoading(activity,fragment.requireView().findViewById<ConstraintLayout>(R.id.newDetailsLoadingContainerView),false)
                                    fragment.requireView().findViewById<WebView>(R.id.contentWebView).apply {
                                        // Passing true also clears the disk cache, so each load
                                        // starts without cached files; form data is cleared as
                                        // well.
                                        clearCache(true)
                                        clearFormData()
                                        settings.run{
                                            // JavaScript must be on for the page to reach the
                                            // bridge that handles photo clicks.
                                            javaScriptEnabled = true
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                                mixedContentMode = 0
                                            }
                                        }
                                        // When no item is selected, an empty page is loaded; the
                                        // base URL is the origin that relative links in the HTML
                                        // resolve against.
                                        loadDataWithBaseURL("http://www.football-news.example", fragment.selectedNew?.html(activity) ?: "", "text/html", "utf-8", null)
                                    }
                                }
                                Resource.Status.ERROR -> {
                                    fragment.showLottieLoading(activity, fragment.requireView().findViewById<ConstraintLayout>(R.id.newDetailsLoadingContainerView),false)
                                    ErrorManagementHelper.instance.manageError(activity, resource.exception, null, ErrorHelper.newDetailsError,0,0, {
                                        // The retry only requests details again when an item and
                                        // its URL are both present.
                                        fragment.selectedNew?.url?.let { fragment.viewModel.newdetails(it) }
                                    }, null, {})
                                }
                                else -> Unit
                            }
                        }
                    }
    }
}
