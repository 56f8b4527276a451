// Stand-in for DiscreteScrollView's ScaleTransformer: shrinks items away from the centre down to a
// minimum scale; the library is not served here.
package com.yarolegovich.discretescrollview.transform

import android.view.View
import kotlin.math.abs

class ScaleTransformer private constructor(private val minScale: Float, private val maxScale: Float) :
    DiscreteScrollItemTransformer {

    override fun transformItem(item: View, position: Float) {
        val scale = maxScale - (maxScale - minScale) * abs(position).coerceAtMost(1f)
        item.scaleX = scale
        item.scaleY = scale
    }

    class Builder {
        private var minScale = 0.8f

        fun setMinScale(scale: Float): Builder = apply { minScale = scale }

        fun build(): ScaleTransformer = ScaleTransformer(minScale, 1f)
    }
}
