package com.velvenex.ecuador.helpers

import android.app.Activity
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import java.net.URLEncoder
import java.util.Collections

class ConstantsHelper {

    companion object {

        /** The ambit the app asks the federation's API about ("id_ambito"). */
        private const val AMBIT_ID = "1"

        /** The part of the user agent that ua() rotates and joins after its digit. */
        private const val UA = "misquadUA"

        fun urlEncode(text: String): String = URLEncoder.encode(text, "UTF-8")

        /**
         * The user agent's characters rotated back by rnd, so that the caller's rotation by rnd
         * puts them in order again.
         */
        fun randomizeUA(rnd: Int): MutableList<String> =
                UA.map { it.toString() }.toMutableList().also { Collections.rotate(it, -rnd) }

        fun sanctionsAmbitId(): String = AMBIT_ID

        fun actionBarHeight(activity: Activity): Int {
            val value = TypedValue()
            return if (activity.theme.resolveAttribute(android.R.attr.actionBarSize, value, true))
                TypedValue.complexToDimensionPixelSize(value.data, activity.resources.displayMetrics)
            else 0
        }

        fun otherRFEFApps(): List<RFEFApp> = RFEFApp.values().toList()

        fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

        fun colorWithAlpha(color: Int, alpha: Float): Int =
                Color.argb((255 * alpha).toInt(), Color.red(color), Color.green(color), Color.blue(color))

        fun getScreenShot(view: View): Bitmap {
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
