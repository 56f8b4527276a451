/*
 * Waits 350 ms, then shows a notification alert with a more-info button and an OK button that has
 * no action.
 */
package com.velvenex.ecuador.modules.main

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DialogHelper
import kotlinx.coroutines.delay

class ManageNotificationCoroutine(val activity: MainActivity, val tit: String?, val body: String?, val url: String?) {

    suspend fun run() {
        delay(350)
        // When tit is null the title is the app name resource id instead of a string, so title is
        // typed as a supertype shared by String and Int; body is passed on even when null.
        val title = if (tit != null) {
            tit
        } else {
            R.string.app_name
        }
        DialogHelper.getInstance().showTwoButtonsAlert(activity, title, body, R.drawable.ic_notifications_circle,
            R.string.more_info_notif, ManageNotificationMoreInfoCallback(this),
            R.string.ok)
    }
}
