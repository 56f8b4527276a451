/*
 * Sends an in-process local broadcast with the action "backToRoot" so registered receivers can
 * react to it.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

internal class BackToRootLambda(private val activity: Activity) : () -> Unit {
    override fun invoke() {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("backToRoot"))
    }
}
