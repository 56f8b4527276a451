package com.velvenex.ecuador.custom.expandablelayout

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A panel that folds its content away and unfolds it again, with a height animation or at once.
 */
class ExpandableLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var isExpanded = false
        private set

    private var animator: ValueAnimator? = null

    init {
        visibility = View.GONE
    }

    fun expand(animate: Boolean = true) = setExpanded(true, animate)

    fun collapse(animate: Boolean = true) = setExpanded(false, animate)

    private fun setExpanded(expand: Boolean, animate: Boolean) {
        animator?.cancel()
        isExpanded = expand
        if (!animate) {
            layoutParams?.let { it.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; layoutParams = it }
            visibility = if (expand) View.VISIBLE else View.GONE
            return
        }
        visibility = View.VISIBLE
        measure(MeasureSpec.makeMeasureSpec((parent as? View)?.width ?: 0, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        val full = measuredHeight
        animator = ValueAnimator.ofInt(if (expand) 0 else height, if (expand) full else 0).apply {
            duration = 250
            addUpdateListener { layoutParams = layoutParams.apply { height = it.animatedValue as Int } }
            addListener(object : android.animation.AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    layoutParams = layoutParams.apply { height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT }
                    visibility = if (isExpanded) View.VISIBLE else View.GONE
                }
            })
            start()
        }
    }
}
