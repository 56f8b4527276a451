/*
 * Opens the notification's url in whichever app handles ACTION_VIEW for it; with no url the button
 * does nothing.
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import android.net.Uri

class ManageNotificationMoreInfoCallback(private val parent: ManageNotificationCoroutine): (() -> Unit) {

    override fun invoke() {
        val url = parent.url ?: return
        parent.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
