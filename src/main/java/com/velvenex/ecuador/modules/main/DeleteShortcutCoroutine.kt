/*
 * Asks the user to confirm deletion of the shortcut with the given identifier, and picks the
 * dialog by whether the repository reports it as notifying a competition. The run method only
 * shows dialogs. The deletion itself is done by the action or callback objects attached to their
 * buttons.
 */
package com.velvenex.ecuador.modules.main

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper

class DeleteShortcutCoroutine(val activity: MainActivity, val repository: DatabaseRepository, val identifier: Long) {

    suspend fun run() {
        if (repository.isNotifyingCompetition(identifier)) {
            DialogHelper.getInstance().showTwoButtonsAlert(activity, R.string.shortcuts, R.string.shortcut_deleted_description_2,
                R.drawable.ic_database_circle, R.string.yes, DeleteShortcutAndUnsubscribeAction(repository, identifier, activity),
                R.string.no, DeleteShortcutAction(repository, identifier, activity))
        } else {
            DialogHelper.getInstance().showOKAlert(activity, R.string.shortcuts, R.string.shortcut_deleted_description,
                R.drawable.ic_database_circle, callback = DeleteShortcutSuccessCallback(this))
        }
    }
}
