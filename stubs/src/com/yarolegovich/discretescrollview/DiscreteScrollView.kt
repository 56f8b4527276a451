// Stand-in for DiscreteScrollView: a RecyclerView that keeps one item centred, snaps to items,
// restyles them through an item transformer and tells its listeners when the centred item
// changes; the library is not served here.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import kotlin.math.abs
import kotlin.math.sign

class DiscreteScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    RecyclerView(context, attrs, defStyle) {

    interface OnItemChangedListener<T : ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }

    private val listeners = mutableListOf<OnItemChangedListener<*>>()
    private val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    private var snapHelper: SnapHelper = PagerSnapHelper()
    private var transformer: DiscreteScrollItemTransformer? = null
    private var slideOnFling = false
    private var slideOnFlingThreshold = 2100
    private var itemTransitionTimeMillis = 150

    /** The adapter position of the centred item. */
    private var currentItem = NO_POSITION

    /** The item scrollToPosition asked for, until it has been reported as the centred one. */
    private var pendingCentre = NO_POSITION

    /** Padding at each end, so the first and last items can be centred too. */
    private var centringPadding = -1

    /** Set when the centred item may have changed by the next layout. */
    private var checkAfterLayout = false

    private val horizontal get() = linearLayoutManager.orientation == LinearLayoutManager.HORIZONTAL

    init {
        layoutManager = linearLayoutManager
        clipToPadding = false
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = transformItems()

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == SCROLL_STATE_IDLE) updateCurrentItem()
            }
        })
    }

    fun setOrientation(orientation: DSVOrientation) {
        linearLayoutManager.orientation =
            if (orientation == DSVOrientation.HORIZONTAL) LinearLayoutManager.HORIZONTAL else LinearLayoutManager.VERTICAL
        centringPadding = -1
    }

    /** With it, a fling can pass several items; without it, a fling moves to the next item. */
    fun setSlideOnFling(enabled: Boolean) {
        slideOnFling = enabled
        snapHelper.attachToRecyclerView(null)
        snapHelper = if (enabled) LinearSnapHelper() else PagerSnapHelper()
        snapHelper.attachToRecyclerView(this)
    }

    /** Flings slower than this (px/s) move one item even when sliding on fling. */
    fun setSlideOnFlingThreshold(threshold: Int) {
        slideOnFlingThreshold = threshold
    }

    /** How long a smooth scroll to another item takes. */
    fun setItemTransitionTimeMillis(millis: Int) {
        itemTransitionTimeMillis = millis
    }

    fun setItemTransformer(transformer: DiscreteScrollItemTransformer) {
        this.transformer = transformer
        transformItems()
    }

    fun addOnItemChangedListener(listener: OnItemChangedListener<*>) {
        listeners.add(listener)
    }

    /** The holder of the item at position, if it is laid out. */
    fun getViewHolder(position: Int): ViewHolder? = findViewHolderForAdapterPosition(position)

    override fun scrollToPosition(position: Int) {
        val count = adapter?.itemCount ?: 0
        if (position !in 0 until count) return
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
        pendingCentre = position
        checkAfterLayout = true
    }

    override fun smoothScrollToPosition(position: Int) {
        val count = adapter?.itemCount ?: 0
        if (position !in 0 until count) return
        val scroller = object : LinearSmoothScroller(context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2

            override fun calculateTimeForScrolling(dx: Int) = itemTransitionTimeMillis
        }
        scroller.targetPosition = position
        linearLayoutManager.startSmoothScroll(scroller)
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        val velocity = if (horizontal) velocityX else velocityY
        if (slideOnFling && abs(velocity) < slideOnFlingThreshold && currentItem != NO_POSITION) {
            val count = adapter?.itemCount ?: 0
            smoothScrollToPosition((currentItem + velocity.sign).coerceIn(0, maxOf(0, count - 1)))
            return true
        }
        return super.fling(velocityX, velocityY)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        transformItems()
        val child = getChildAt(0)
        if (child != null) {
            val padding = if (horizontal) (width - child.width) / 2 else (height - child.height) / 2
            if (padding >= 0 && padding != centringPadding) {
                // Re-laid out with the new padding first; the centred item is checked after that.
                centringPadding = padding
                val centre = if (pendingCentre != NO_POSITION) pendingCentre else currentItem
                post {
                    if (horizontal) setPadding(padding, paddingTop, padding, paddingBottom)
                    else setPadding(paddingLeft, padding, paddingRight, padding)
                    if (centre != NO_POSITION) linearLayoutManager.scrollToPositionWithOffset(centre, 0)
                    checkAfterLayout = true
                }
                return
            }
        }
        if (checkAfterLayout || currentItem == NO_POSITION) {
            checkAfterLayout = false
            post { updateCurrentItem() }
        }
    }

    private fun childCentreOffset(child: View): Float {
        val centre = if (horizontal) (child.left + child.right) / 2f - width / 2f else (child.top + child.bottom) / 2f - height / 2f
        val size = if (horizontal) child.width else child.height
        return if (size > 0) centre / size else 0f
    }

    private fun transformItems() {
        val t = transformer ?: return
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            t.transformItem(child, childCentreOffset(child).coerceIn(-1f, 1f))
        }
    }

    /** Finds the centred item (or the one scrollToPosition asked for) and, if it changed, tells the listeners. */
    @Suppress("UNCHECKED_CAST")
    private fun updateCurrentItem() {
        if (scrollState != SCROLL_STATE_IDLE) return
        var nearest: View? = null
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (nearest == null || abs(childCentreOffset(child)) < abs(childCentreOffset(nearest))) nearest = child
        }
        val position = if (pendingCentre != NO_POSITION) pendingCentre
            else nearest?.let { getChildAdapterPosition(it) } ?: NO_POSITION
        pendingCentre = NO_POSITION
        if (position == NO_POSITION || position == currentItem) return
        currentItem = position
        val holder = findViewHolderForAdapterPosition(position)
        listeners.toList().forEach { (it as OnItemChangedListener<ViewHolder>).onCurrentItemChanged(holder, position) }
    }
}
