// Stand-in for Colorful's ColorfulDelegate: keeps the chosen primary and accent colours, dark and
// translucent flags and theme override; the library is not served here.
package io.multimoon.colorful

object ColorfulDelegate {
    var primaryColor: CustomThemeColor? = null
        internal set
    var accentColor: CustomThemeColor? = null
        internal set
    var darkTheme: Boolean = false
        internal set
    var translucent: Boolean = false
        internal set
    var customThemeOverride: Int = 0
        internal set

    fun edit(): ThemeEditor = ThemeEditor(this)
}
