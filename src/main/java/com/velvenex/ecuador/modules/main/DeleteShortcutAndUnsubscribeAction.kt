/*
 * Does the same delete, checkbox, refresh and local-broadcast steps as `DeleteShortcutAction`.
 * After those steps it also calls the activity's competition subscription with `false`. The local
 * changes therefore happen before the subscription call.
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.helpers.DatabaseRepository

internal class DeleteShortcutAndUnsubscribeAction(private val databaseRepository: DatabaseRepository,
                                                  private val identifier: Long,
                                                  private val activity: MainActivity): () -> Unit {

    override fun invoke() {
        databaseRepository.deleteShortcut(identifier)
        activity.updateCheckbox(false)
        activity.refreshLocalData()
        // This notifies the database has changed.
        val internalIntent = Intent("databaseItemsChanged")
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        localBroadcastManager.sendBroadcast(internalIntent)
        // The identifier is passed as its decimal string, so 42 becomes "42".
        activity.subscribeToCompetition(false, identifier.toString())
    }

}
