/*
 * Provides a base fragment that runs four subclass hooks in a fixed order on each resume, and
 * offers a full-screen Lottie loading overlay. The overlay lives in one nullable field: showing
 * builds it only when the field is null, and hiding removes it from the given container and clears
 * the field, so show and hide should receive the same container.
 */
package com.velvenex.ecuador.modules.base

import android.content.Context
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.airbnb.lottie.LottieAnimationView
import com.velvenex.ecuador.R

abstract class BaseFragment : Fragment() {

  /**
   * Non-null exactly while an overlay is attached; this also stops a second overlay from being
   * stacked.
   */
  private var lottieLoadingContainerView: RelativeLayout? = null

  /**
   * Runs on every resume, not only the first, so each hook must be safe to repeat.
   */
  override fun onResume() {
    super.onResume()
    notifyFragmentIndex()
    changeHelpVisibility()
    changeBackVisibility()
    themeManagement()
  }

  abstract fun themeManagement()
  abstract fun changeHelpVisibility()
  abstract fun changeBackVisibility()
  abstract fun notifyFragmentIndex()

  fun showLottieLoading(context: Context, containerView: ViewGroup, show: Boolean = true) {
    if (show && lottieLoadingContainerView == null) {
      lottieLoadingContainerView = RelativeLayout(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.transBlack))
        // Because it is clickable and focusable, the overlay consumes touches, so views beneath it
        // cannot be tapped while loading.
        isClickable = true
        isFocusable = true
      }

      val view = LottieAnimationView(context).apply {
        setAnimation(R.raw.particle_loader)
        speed = 2.5f
        repeatCount = 9999
        layoutParams = RelativeLayout.LayoutParams(
          context.resources.getDimensionPixelSize(R.dimen.lottie_loading_size),
          context.resources.getDimensionPixelSize(R.dimen.lottie_loading_size),
        ).apply {
          addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
        }
      }
      lottieLoadingContainerView?.addView(view)

      containerView.addView(lottieLoadingContainerView)

      // The layout params class is chosen by the container type so MATCH_PARENT fills it; any
      // other container type throws.
      when (containerView) {
        is ConstraintLayout -> {
          lottieLoadingContainerView?.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT,
          )
        }

        is RelativeLayout -> {
          lottieLoadingContainerView?.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT,
          )
        }

        else -> {
          throw IllegalArgumentException("containerView no es un ConstraintLayout ni RelativeLayout!!!!")
        }
      }

      view.playAnimation()
    }
    else if (!show) {
      // Hiding when no overlay is present does nothing.
      lottieLoadingContainerView?.let {
        it.removeAllViews()
        containerView.removeView(it)
        lottieLoadingContainerView = null
      }
    }
  }

}
