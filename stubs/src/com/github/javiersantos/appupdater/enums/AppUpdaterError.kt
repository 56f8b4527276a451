// Stand-in for AppUpdater's AppUpdaterError: why an update check failed. The stand-in check never
// fails, so there are no reasons to name; the library is not served here.
package com.github.javiersantos.appupdater.enums

enum class AppUpdaterError
