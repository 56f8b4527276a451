/*
 * Holds two animator listeners for a selector's show or hide animation. The update listener writes
 * each frame's value into a view's height, and the end listener then runs an optional completion.
 */
package com.velvenex.ecuador.modules.favourites

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemType

/**
 * Runs the completion, if any, when a selector's height animation ends.
 */
internal class ShowOrHideListener(private val fragment: FavouritesFragment, private val completion: (() -> Unit)?,
                                  private val type: CompetitionSelectorItemType) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        completion?.invoke()
    }
}

/**
 * Writes each animated value into the view's layout height.
 */
internal class ShowOrHideUpdateListener(private val view: View) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        // The animator must produce Ints, as ValueAnimator.ofInt does; any other value type fails
        // this cast.
        layoutParams.height = valueAnimator.animatedValue as Int
        // Assigning the params back makes the view lay itself out again at the new height.
        view.layoutParams = layoutParams
    }
}
