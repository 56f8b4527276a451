package com.velvenex.ecuador.modules.news

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.helpers.EndlessRecyclerViewScrollListener

/**
 * Requests the next page of news when the list is scrolled to its end
 */
class NewsRetrievedScrollListener(
    layoutManager: LinearLayoutManager,
    private val newsFragment: NewsFragment,
    private val newNews: List<New>
) : EndlessRecyclerViewScrollListener(layoutManager) {

    /**
     * The page and count given here are ignored. The view model tracks its own page.
     */
    override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
        // The footer row a running load adds grows the list too: it must not ask for another page,
        // whose request would cancel the running one.
        if (newsFragment.isLoadingMore) return
        // Set before requesting, so the LOADING state that follows shows the footer spinner.
        newsFragment.isLoadingMore = true
        newsFragment.viewModel.loadMore()
    }
}
