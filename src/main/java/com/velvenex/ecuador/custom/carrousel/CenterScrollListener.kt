/*
 * Snaps a carousel so an item sits centered once the user stops scrolling.
 */
package com.velvenex.ecuador.custom.carrousel

import androidx.recyclerview.widget.RecyclerView

class CenterScrollListener : RecyclerView.OnScrollListener() {
    /**
     * False while a drag or fling is in progress, meaning a snap is still owed when scrolling goes
     * idle.
     */
    private var mAutoSet = true

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        val layoutManager = recyclerView.layoutManager
        // Other layout managers have no center offset, so snapping is skipped.
        if (layoutManager !is CarouselLayoutManager) {
            mAutoSet = true
            return
        }
        if (!mAutoSet) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val targetPos = layoutManager.offsetCenterView
                if (CarouselLayoutManager.HORIZONTAL == layoutManager.orientation) {
                    // Scrolls by the center view's offset reported by the layout manager, along
                    // the carousel's axis only.
                    recyclerView.smoothScrollBy(targetPos, 0)
                } else {
                    recyclerView.smoothScrollBy(0, targetPos)
                }
                mAutoSet = true
            }
        }
        // 1 and 2 are RecyclerView's dragging and settling states.
        if (1 == newState || 2 == newState) {
            mAutoSet = false
        }
    }
}
