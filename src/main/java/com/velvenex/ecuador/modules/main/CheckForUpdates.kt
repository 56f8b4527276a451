/*
 * Asks `AppUpdaterUtils` whether a newer version of the app exists. When one does, it offers a
 * two-button dialog that opens the app's store page. The check is started from a main-dispatcher
 * coroutine. Failed checks are ignored.
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import android.net.Uri
import com.github.javiersantos.appupdater.AppUpdaterUtils
import com.github.javiersantos.appupdater.enums.AppUpdaterError
import com.github.javiersantos.appupdater.objects.Update
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DialogHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal fun MainActivity.checkForUpdates() {
    with(GlobalScope) {
        launch(Dispatchers.Main) {
            AppUpdaterUtils(this@checkForUpdates)
                .withListener(object : AppUpdaterUtils.UpdateListener {
                    override fun onSuccess(update: Update, isUpdateAvailable: Boolean?) {
                        // A null availability flag is treated the same as no update.
                        isUpdateAvailable?.let {
                            if (it) {
                                with(GlobalScope) {
                                    // Launching again on the main dispatcher ensures the dialog is
                                    // built on the UI thread, whichever thread delivers
                                    // `onSuccess`.
                                    launch(Dispatchers.Main) {
                                        val dialogHelper = DialogHelper.getInstance()
                                        dialogHelper.showTwoButtonsAlert(this@checkForUpdates, R.string.update_available_title,
                                            String.format(getString(R.string.update_available_description), getString(R.string.app_name)), R.drawable.ic_warning_circle, R.string.yes, {
                                                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)))
                                            }, R.string.not_now)
                                    }
                                }
                            }
                        }
                    }

                    // Errors are swallowed, so the user sees nothing when the check cannot
                    // complete.
                    override fun onFailed(error: AppUpdaterError?) {
                        // Do nothing.
                    }
                })
                .start()
        }
    }
}
