// Stand-in for AppUpdater's AppUpdaterUtils: asks the app store for the latest version. No store
// is reachable here, so the store stand-in knows only the installed build: it always answers that
// the latest version is the installed one and no update is available; the library is not served
// here.
package com.github.javiersantos.appupdater

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.javiersantos.appupdater.enums.AppUpdaterError
import com.github.javiersantos.appupdater.objects.Update

class AppUpdaterUtils(private val context: Context) {

    interface UpdateListener {
        fun onSuccess(update: Update, isUpdateAvailable: Boolean?)
        fun onFailed(error: AppUpdaterError?)
    }

    private var listener: UpdateListener? = null

    fun withListener(listener: UpdateListener): AppUpdaterUtils {
        this.listener = listener
        return this
    }

    /** Answers on the main thread, as the check does once the store has replied. */
    fun start() {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        Handler(Looper.getMainLooper()).post { listener?.onSuccess(Update(installed), false) }
    }
}
