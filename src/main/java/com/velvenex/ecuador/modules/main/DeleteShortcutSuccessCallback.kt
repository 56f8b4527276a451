/*
 * Runs when the deletion alert is confirmed. It first removes the shortcut through the parent's
 * repository, then unchecks the activity's checkbox, refreshes its local data and sends a local
 * "databaseItemsChanged" broadcast.
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class DeleteShortcutSuccessCallback(val parent: DeleteShortcutCoroutine): (() -> Unit?) {

    override fun invoke() {
        parent.repository.deleteShortcut(parent.identifier)
        parent.activity.updateCheckbox(false)
        parent.activity.refreshLocalData()
        val intent = Intent("databaseItemsChanged")
        LocalBroadcastManager.getInstance(parent.activity).sendBroadcast(intent)
    }
}
