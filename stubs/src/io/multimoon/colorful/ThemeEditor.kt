// Stand-in for Colorful's ThemeEditor: collects new theme settings and, on apply, keeps them and
// applies the colours' styles to the given context's theme; the library is not served here.
package io.multimoon.colorful

import android.content.Context

class ThemeEditor internal constructor(private val delegate: ColorfulDelegate) {
    private var primaryColor = delegate.primaryColor
    private var accentColor = delegate.accentColor
    private var darkTheme = delegate.darkTheme
    private var translucent = delegate.translucent
    private var customThemeOverride = delegate.customThemeOverride

    fun setPrimaryColor(color: CustomThemeColor): ThemeEditor = apply { primaryColor = color }

    fun setAccentColor(color: CustomThemeColor): ThemeEditor = apply { accentColor = color }

    fun setDarkTheme(dark: Boolean): ThemeEditor = apply { darkTheme = dark }

    fun setTranslucent(value: Boolean): ThemeEditor = apply { translucent = value }

    /** A style applied over the others; 0 for none. */
    fun setCustomThemeOverride(styleRes: Int): ThemeEditor = apply { customThemeOverride = styleRes }

    /** Keeps the settings, applies them to context's theme, then runs callback. */
    fun apply(context: Context, callback: () -> Unit) {
        delegate.primaryColor = primaryColor
        delegate.accentColor = accentColor
        delegate.darkTheme = darkTheme
        delegate.translucent = translucent
        delegate.customThemeOverride = customThemeOverride

        val theme = context.theme
        primaryColor?.let {
            theme.applyStyle(it.primaryStyle, true)
            theme.applyStyle(it.darkStyle, true)
        }
        accentColor?.let { theme.applyStyle(it.primaryStyle, true) }
        if (customThemeOverride != 0) theme.applyStyle(customThemeOverride, true)
        callback()
    }
}
