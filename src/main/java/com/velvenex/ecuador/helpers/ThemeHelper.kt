/*
 * Reads the appTheme preference; the value 0, also the default when unset, means dark.
 */
package com.velvenex.ecuador.helpers

import android.content.Context

class ThemeHelper {
    companion object {
        fun isDark(context: Context): Boolean {
            var prefs = getPrefs(context)

            return (prefs.getInt("appTheme", 0) == 0)
        }
    }
}
