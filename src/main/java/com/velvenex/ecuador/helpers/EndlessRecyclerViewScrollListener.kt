/*
 * Decides when a RecyclerView needs its next page of items. onScrolled reads the total item count
 * and the last visible position from the layout manager, and when the end is within a threshold it
 * raises the page counter and calls the subclass's onLoadMore. A loading flag blocks further calls
 * until the item count grows. A drop in the count sends the page back to its start value, and
 * resetState does the same on demand.
 */
package com.velvenex.ecuador.helpers

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener {

    /**
     * Item count recorded when the last load was seen to finish; a count above it means the
     * pending onLoadMore delivered items.
     */
    private var previousTotalItemCount = 0
    /**
     * Starts true, so the first non-empty count is taken as a finished load before the threshold
     * check runs.
     */
    private var loading = true
    /**
     * Number of positions before the end at which a load is requested; the grid constructors
     * multiply it by the span count, so 3 spans give 15.
     */
    private var visibleThreshold = 5
    private var startingPageIndex = 0
    private var currentPage = 0
    private var mLayoutManager: RecyclerView.LayoutManager

    constructor(layoutManager: LinearLayoutManager) {
        mLayoutManager = layoutManager
    }

    constructor(layoutManager: GridLayoutManager) {
        mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    constructor(layoutManager: StaggeredGridLayoutManager) {
        mLayoutManager = layoutManager
        visibleThreshold *= layoutManager.spanCount
    }

    /**
     * Returns the largest of the per-span last positions, e.g. [7, 9, 8] gives 9; an empty array
     * gives 0.
     */
    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions.get(i)
            } else if (lastVisibleItemPositions.get(i) > maxSize) {
                maxSize = lastVisibleItemPositions.get(i)
            }
        }
        return maxSize
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        var lastVisibleItemPosition = 0
        val totalItemCount = mLayoutManager.getItemCount()

        if (mLayoutManager is StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; passing null lets the layout
            // manager allocate that array.
            val lastVisibleItemPositions = (mLayoutManager as StaggeredGridLayoutManager).findLastVisibleItemPositions(null)
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions)
        } else if (mLayoutManager is GridLayoutManager) {
            lastVisibleItemPosition = (mLayoutManager as GridLayoutManager).findLastVisibleItemPosition()
        } else if (mLayoutManager is LinearLayoutManager) {
            lastVisibleItemPosition = (mLayoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        }

        // The count shrank, as when the data is replaced, so paging restarts and the baseline
        // drops; an empty list also sets loading so the next items are treated as a completed
        // load.
        if (totalItemCount < previousTotalItemCount) {
            currentPage = startingPageIndex

            previousTotalItemCount = totalItemCount
            if (totalItemCount == 0) {
                loading = true
            }
        }

        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // Example: last visible 16, threshold 5, total 20 gives 21 > 20, so the next page is
        // requested; loading then stays true until the total exceeds 20.
        if (!loading && lastVisibleItemPosition + visibleThreshold > totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount, view)
            loading = true
        }
    }

    /**
     * Restores the start values so the next onScrolled behaves as on a fresh list.
     */
    fun resetState() {
        currentPage = startingPageIndex
        previousTotalItemCount = 0
        loading = true
    }

    abstract fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView)
}
