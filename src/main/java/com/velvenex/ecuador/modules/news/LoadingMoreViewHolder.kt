/*
 * Holds the animation of the extra row that follows the news while more are loading, and the
 * adapter resumes it each time the row is bound.
 */
package com.velvenex.ecuador.modules.news

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.velvenex.ecuador.R

class LoadingMoreViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val lottieLoadingView: LottieAnimationView = view.findViewById(R.id.loadingMoreAnimationView)
}
