package com.velvenex.ecuador.custom.carrousel

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Lays the items out in one row (or column) with the current item in the middle, each neighbour an
 * item's size further out, at most maxVisibleItems on each side. The PostLayoutListener scales and
 * moves each child by its distance to the center. With circleLayout the first item follows the
 * last one.
 */
class CarouselLayoutManager(val orientation: Int, private val circleLayout: Boolean = false) : RecyclerView.LayoutManager() {

    interface PostLayoutListener {
        fun transformChild(child: View, itemPositionToCenterDiff: Float, orientation: Int): ItemTransformation
    }

    private var postLayoutListener: PostLayoutListener? = null
    private var maxVisibleItems = 2
    private var itemSize = 0
    /** How far the row is scrolled, in pixels from the first item at the center. */
    private var scrollOffset = 0

    fun setPostLayoutListener(listener: PostLayoutListener?) {
        postLayoutListener = listener
        requestLayout()
    }

    fun setMaxVisibleItems(count: Int) {
        maxVisibleItems = count
        requestLayout()
    }

    /** The adapter position of the item nearest the center. */
    val centerItemPosition: Int
        get() = if (itemCount == 0 || itemSize == 0) 0 else wrap((scrollOffset.toFloat() / itemSize).roundToInt())

    /** The scroll still needed to bring the item nearest the center exactly to it. */
    val offsetCenterView: Int
        get() = if (itemSize == 0) 0 else (scrollOffset.toFloat() / itemSize).roundToInt() * itemSize - scrollOffset

    override fun generateDefaultLayoutParams() =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = orientation == HORIZONTAL

    override fun canScrollVertically() = orientation == VERTICAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0) {
            scrollOffset = 0
            return
        }
        if (itemSize == 0) {
            val view = recycler.getViewForPosition(0)
            measureChildWithMargins(view, 0, 0)
            itemSize = if (orientation == HORIZONTAL) getDecoratedMeasuredWidth(view) else getDecoratedMeasuredHeight(view)
            recycler.recycleView(view)
        }
        if (!circleLayout) scrollOffset = scrollOffset.coerceIn(0, maxOffset())
        fill(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dx, recycler)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) = scrollBy(dy, recycler)

    override fun scrollToPosition(position: Int) {
        scrollOffset = position * itemSize
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // Before the first layout no item has a size to scroll by.
        if (itemSize == 0) return
        var distance = position * itemSize - scrollOffset
        if (circleLayout && itemCount > 0) {
            val loop = itemCount * itemSize
            distance = ((distance % loop) + loop) % loop
            if (distance > loop / 2) distance -= loop
        }
        if (orientation == HORIZONTAL) recyclerView.smoothScrollBy(distance, 0) else recyclerView.smoothScrollBy(0, distance)
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler): Int {
        if (childCount == 0 || itemSize == 0) return 0
        val target = if (circleLayout) scrollOffset + delta else (scrollOffset + delta).coerceIn(0, maxOffset())
        val consumed = target - scrollOffset
        scrollOffset = target
        detachAndScrapAttachedViews(recycler)
        fill(recycler)
        return consumed
    }

    private fun fill(recycler: RecyclerView.Recycler) {
        val current = scrollOffset.toFloat() / itemSize
        val center = current.roundToInt()
        val size = if (orientation == HORIZONTAL) width else height
        for (index in (center - maxVisibleItems)..(center + maxVisibleItems)) {
            if (!circleLayout && (index < 0 || index >= itemCount)) continue
            val diff = index - current
            if (abs(diff) > maxVisibleItems) continue
            val view = recycler.getViewForPosition(wrap(index))
            addView(view)
            measureChildWithMargins(view, 0, 0)
            val w = getDecoratedMeasuredWidth(view)
            val h = getDecoratedMeasuredHeight(view)
            val start = (size / 2 + diff * itemSize - itemSize / 2f).roundToInt()
            if (orientation == HORIZONTAL) {
                val top = (height - h) / 2
                layoutDecoratedWithMargins(view, start, top, start + w, top + h)
            } else {
                val left = (width - w) / 2
                layoutDecoratedWithMargins(view, left, start, left + w, start + h)
            }
            postLayoutListener?.transformChild(view, diff, orientation)?.let {
                view.scaleX = it.mScaleX
                view.scaleY = it.mScaleY
                view.translationX = it.mTranslationX
                view.translationY = it.mTranslationY
            }
        }
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }

    private fun maxOffset() = (itemCount - 1).coerceAtLeast(0) * itemSize

    private fun wrap(index: Int) = if (itemCount == 0) 0 else ((index % itemCount) + itemCount) % itemCount

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
    }
}
