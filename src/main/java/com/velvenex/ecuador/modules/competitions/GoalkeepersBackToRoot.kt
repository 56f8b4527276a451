package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

/**
 * Sends the back-to-root broadcast after a failed goalkeepers request
 */
class GoalkeepersBackToRoot(private val activity: Activity):()->Unit {

    override fun invoke() {

        // Local broadcast, so only receivers registered with LocalBroadcastManager in this process
        // get it.
        val intent = Intent("backToRoot")
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)
    }
}
