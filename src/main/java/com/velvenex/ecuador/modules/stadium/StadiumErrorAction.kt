package com.velvenex.ecuador.modules.stadium

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Sends the back-to-root broadcast after a failed stadium request.
 */
internal class StadiumErrorAction(private val activity: Activity) : () -> Unit {

    override fun invoke() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("backToRoot"))
    }
}
