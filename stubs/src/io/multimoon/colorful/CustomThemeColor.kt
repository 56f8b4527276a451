// Stand-in for Colorful's CustomThemeColor: a colour choice given as the app's own theme styles
// (one for the colour, one for its dark variant) and colour resources; the library is not served
// here.
package io.multimoon.colorful

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.StyleRes
import androidx.core.content.ContextCompat

class CustomThemeColor(
    context: Context,
    @StyleRes val primaryStyle: Int,
    @StyleRes val darkStyle: Int,
    @ColorRes primaryColorRes: Int,
    @ColorRes darkColorRes: Int
) {
    val primaryColor: Int = ContextCompat.getColor(context, primaryColorRes)
    val darkColor: Int = ContextCompat.getColor(context, darkColorRes)
}
