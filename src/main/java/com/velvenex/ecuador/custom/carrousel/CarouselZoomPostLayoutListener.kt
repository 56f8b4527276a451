/*
 * Gives carousel items a zoom effect: the centered item keeps full size and items shrink toward
 * zero as they move away from the center, with a shift along the scroll axis.
 */
package com.velvenex.ecuador.custom.carrousel

import android.view.View

class CarouselZoomPostLayoutListener : CarouselLayoutManager.PostLayoutListener {
    override fun transformChild(child: View, itemPositionToCenterDiff: Float, orientation: Int): ItemTransformation {
        // Computes 2·(1 − 2/π·atan(|diff| + 1)), so diff 0 gives 1 and diff 1 gives about 0.59.
        val scale = (2 * (-StrictMath.atan(Math.abs(itemPositionToCenterDiff) + 1.toDouble()) * 2 / Math.PI + 1)).toFloat()
        var translationX = 0f
        val translationY: Float
        if (CarouselLayoutManager.VERTICAL == orientation) {
            // Shifts the item by half the height lost to scaling, in the direction of the offset's
            // sign.
            val dy = (child.measuredHeight * (1 - scale) / 2)
            translationY = Math.signum(itemPositionToCenterDiff) * dy
        } else {
            // For example, width 200 at diff 1 gives 200·0.41/2 = 41.
            val dx = (child.measuredWidth * (1 - scale) / 2)
            translationY = 0f
            translationX = Math.signum(itemPositionToCenterDiff) * dx
        }
        return ItemTransformation(scale, scale, translationX, translationY)
    }
}
