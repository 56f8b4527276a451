// Stand-in for Gradients: named two-or-more-colour gradient backgrounds (colours after the public
// WebGradients palette of the same names); the library is not served here.
package com.bakhtiyor.gradients

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

object Gradients {

    /** A new drawable each call, so each view gets its own bounds. */
    private fun gradient(vararg colors: String) =
        GradientDrawable(GradientDrawable.Orientation.TL_BR, colors.map { Color.parseColor(it) }.toIntArray())

    @JvmStatic fun warmFlame() = gradient("#ff9a9e", "#fad0c4")
    @JvmStatic fun nightFade() = gradient("#a18cd1", "#fbc2eb")
    @JvmStatic fun heavyRain() = gradient("#cfd9df", "#e2ebf0")
    @JvmStatic fun rareWind() = gradient("#a8edea", "#fed6e3")
    @JvmStatic fun everlastingSky() = gradient("#fdfcfb", "#e2d1c3")
    @JvmStatic fun oldHat() = gradient("#e4afcb", "#b8cbb8", "#e2c58b", "#c2ce9c", "#7edbdc")
    @JvmStatic fun februaryInk() = gradient("#accbee", "#e7f0fd")
    @JvmStatic fun softGrass() = gradient("#c1dfc4", "#deecdd")
    @JvmStatic fun kindSteel() = gradient("#e9defa", "#fbfcdb")
    @JvmStatic fun cloudyApple() = gradient("#f3e7e9", "#e3eeff")
    @JvmStatic fun sunVeggie() = gradient("#20e2d7", "#f9fea5")

    @JvmStatic fun morpheusDen() = gradient("#30cfd0", "#330867")
    @JvmStatic fun plumPlate() = gradient("#667eea", "#764ba2")
    @JvmStatic fun deepBlue() = gradient("#6a11cb", "#2575fc")
    @JvmStatic fun dirtyBeauty() = gradient("#6a85b6", "#bac8e0")
    @JvmStatic fun redSalvation() = gradient("#f43b47", "#453a94")
    @JvmStatic fun spikyNaga() = gradient("#505285", "#585e92", "#65689f", "#7474b0", "#7e7ebb")
    @JvmStatic fun aquaSplash() = gradient("#13547a", "#80d0c7")
    @JvmStatic fun jungleDay() = gradient("#8baaaa", "#ae8b9c")
    @JvmStatic fun eternalConstance() = gradient("#09203f", "#537895")
    @JvmStatic fun midnightBloom() = gradient("#2b5876", "#4e4376")
}
