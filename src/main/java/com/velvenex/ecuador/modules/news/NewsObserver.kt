/*
 * Translates each Resource state emitted for the news list into changes on the NewsFragment's
 * views. LOADING picks between a full-screen loading animation and the adapter's footer row.
 * SUCCESS and ERROR both clear the swipe indicator and that animation. SUCCESS then hands the list
 * to the fragment, while ERROR passes the exception to ErrorManagementHelper with a retry action.
 * The isLoadingMore flag is shared with NewsRetrievedScrollListener, which sets it before asking
 * the view model for the next page.
 */
package com.velvenex.ecuador.modules.news

import android.app.Activity
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper

class NewsObserver(private val newsFragment: NewsFragment) : Observer<Resource<List<New>>> {

    override fun onChanged(newsResource: Resource<List<New>>) {
        // If the fragment's listener is not an Activity, the safe cast yields null and the
        // emission is dropped without touching any view.
        val activity = newsFragment.listener as? Activity ?: return
        when (newsResource.status) {
            Resource.Status.SUCCESS -> {
                // The footer row is only shown while a next page is loading, so it is removed only
                // in that case.
                if (newsFragment.isLoadingMore) {
                    newsFragment.adapter?.loadingMore(false)
                }
                newsFragment.requireView()
                    .findViewById<SwipeRefreshLayout>(R.id.newsSwipeLayout).isRefreshing = false
                newsFragment.showLottieLoading(
                    activity,
                    newsFragment.requireView().findViewById(R.id.newsContainerView),
                    false
                )
                // Null data skips newsRetrieved, leaving the current list as it is.
                newsResource.data?.apply {
                    newsFragment.newsRetrieved(this)
                }
            }
            Resource.Status.ERROR -> {
                if (newsFragment.isLoadingMore) {
                    newsFragment.adapter?.loadingMore(false)
                    // Clearing the flag lets the scroll listener request a page again; while it is
                    // true, onLoadMore returns early.
                    newsFragment.isLoadingMore = false
                }
                newsFragment.requireView()
                    .findViewById<SwipeRefreshLayout>(R.id.newsSwipeLayout).isRefreshing = false
                newsFragment.showLottieLoading(
                    activity,
                    newsFragment.requireView().findViewById(R.id.newsContainerView),
                    false
                )
                ErrorManagementHelper.getInstance().manageError(
                    activity,
                    newsResource.exception,
                    null,
                    ErrorHelper.newsError,
                    0,
                    0,
                    ErrorRetryAction(newsFragment.viewModel, newsResource),
                    null,
                    DismissErrorAction
                )
            }
            Resource.Status.LOADING -> {
                // Full-screen loading only for the first page when no pull-to-refresh is running
                if (!newsFragment.requireView()
                        .findViewById<SwipeRefreshLayout>(R.id.newsSwipeLayout).isRefreshing &&
                    newsFragment.viewModel.page == 0
                ) {
                    newsFragment.requireView()
                        .findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility =
                        View.GONE
                    newsFragment.requireView()
                        .findViewById<RecyclerView>(R.id.newsRecyclerView).visibility =
                        View.GONE
                    newsFragment.showLottieLoading(
                        activity,
                        newsFragment.requireView()
                            .findViewById(R.id.newsContainerView)
                    )
                } else {
                    // Reached during pull-to-refresh or for page 1 and later. For example, on page
                    // 2 with isLoadingMore true, only the footer spinner shows and the list stays
                    // visible.
                    if (newsFragment.isLoadingMore)
                        newsFragment.adapter?.loadingMore()
                }
            }
        }
    }
}
