// Stand-in for Colorful's entry point, Colorful(): the app-wide theme colour settings, changed
// through edit(); the library is not served here.
package io.multimoon.colorful

/** The one set of theme settings of the app. */
fun Colorful(): ColorfulDelegate = ColorfulDelegate
