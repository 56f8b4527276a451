/*
 * Tests whether a point in the parent's coordinates lies inside a view's translated bounds.
 */
package com.velvenex.ecuador.custom.buttonbar

import android.view.View

class ButtonsBarViewUtils {

        companion object {

                fun hitTest(v: View, x: Int, y: Int): Boolean {
                        // Translations round to whole pixels, and both ranges include their end
                        // edges: left 10, right 50 and translationX 4.6 accept x from 15 to 55.
                        val tx: Int = (v.translationX + 0.5f).toInt()
                        val ty: Int = (v.translationY + 0.5f).toInt()
                        val left: Int = v.left + tx
                        val right: Int = v.right + tx
                        val top: Int = v.top + ty
                        val bottom: Int = v.bottom + ty

                        return x in left..right && y in top..bottom
                }

        }

}
