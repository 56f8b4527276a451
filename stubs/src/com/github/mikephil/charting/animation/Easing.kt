// Stand-in for MPAndroidChart's Easing: the easing curves a chart animation can follow; the
// library is not served here.
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

object Easing {

    /** An easing curve: maps the elapsed fraction of an animation to its progress. */
    interface EasingFunction : TimeInterpolator

    /** Accelerates through the first half and decelerates through the second. */
    @JvmField
    val EaseInOutQuad: EasingFunction = object : EasingFunction {
        override fun getInterpolation(input: Float): Float =
            if (input < 0.5f) 2f * input * input else 1f - (2f - 2f * input) * (2f - 2f * input) / 2f
    }
}
