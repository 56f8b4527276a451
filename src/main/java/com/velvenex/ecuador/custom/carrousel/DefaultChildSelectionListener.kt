package com.velvenex.ecuador.custom.carrousel

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Clicks on the carousel's children: the centered child reports to the listener, any other child
 * is scrolled to the center.
 */
class DefaultChildSelectionListener private constructor(private val listener: OnCenterItemClickListener,
                                                        private val recyclerView: RecyclerView,
                                                        private val layoutManager: CarouselLayoutManager) : View.OnClickListener {

    interface OnCenterItemClickListener {
        fun onCenterItemClicked(recyclerView: RecyclerView, carouselLayoutManager: CarouselLayoutManager, v: View)
    }

    init {
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) = view.setOnClickListener(this@DefaultChildSelectionListener)

            override fun onChildViewDetachedFromWindow(view: View) = view.setOnClickListener(null)
        })
    }

    override fun onClick(v: View) {
        val position = recyclerView.getChildLayoutPosition(v)
        if (position == layoutManager.centerItemPosition) {
            listener.onCenterItemClicked(recyclerView, layoutManager, v)
        } else {
            recyclerView.smoothScrollToPosition(position)
        }
    }

    companion object {
        fun initCenterItemListener(listener: OnCenterItemClickListener, recyclerView: RecyclerView,
                                   layoutManager: CarouselLayoutManager) =
                DefaultChildSelectionListener(listener, recyclerView, layoutManager)
    }
}
