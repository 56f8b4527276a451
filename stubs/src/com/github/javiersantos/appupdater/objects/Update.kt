// Stand-in for AppUpdater's Update: what the store says is the latest version; the library is not
// served here.
package com.github.javiersantos.appupdater.objects

class Update(val latestVersion: String)
