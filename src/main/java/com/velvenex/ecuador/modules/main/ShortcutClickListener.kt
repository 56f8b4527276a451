/*
 * Adds or removes a right-drawer shortcut for the competition group currently picked in
 * MainActivity. A click needs the season, competition, phase and group all selected; otherwise a
 * warning dialog asks the user to pick them first. When the activity's checkBoxIsOn flag is set,
 * the click deletes the shortcut through MainActivity.deleteShortcut. Otherwise a dialog confirms
 * the new FavouriteShortcut, and every confirming button inserts it, ticks the checkbox, refreshes
 * local data and broadcasts "databaseItemsChanged".
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import android.view.View
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.rest.RestRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ShortcutClickListener(private val activity: MainActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (activity.selectedSeason != null && activity.selectedCompetition != null && activity.selectedPhase != null && activity.selectedGroup != null) {

            // The work runs on the main dispatcher, since it shows dialogs; a new
            // DatabaseRepository is made for each click.
            GlobalScope.launch(Dispatchers.Main) {
                val repository = DatabaseRepository(activity)

                if (activity.viewModel.checkBoxIsOn) {
                    // The selected group's identifier, converted to Long, is what deleteShortcut
                    // receives.
                    activity.deleteShortcut(activity.selectedGroup!!.identifier.toLong())
                } else {
                    // Offer notifications only for the latest season when the competition isn't notifying yet
                    if (RestRepository.getInstance().seasons?.last()?.identifier != activity.selectedSeason?.identifier || repository.isNotifyingCompetition(activity.selectedGroup!!.identifier.toLong())) {
                        // The single OK dialog is used when the selected season is not the last in
                        // RestRepository's seasons (a null seasons list counts as not last), or
                        // when the group is already notifying. For example, if seasons end with id
                        // 9 and season 8 is selected, this dialog shows even when nothing is
                        // notifying.
                        DialogHelper.getInstance().showOKAlert(activity, R.string.shortcuts, R.string.shortcut_created_description, R.drawable.ic_database_circle, onOKListener = {
                            repository.insert(FavouriteShortcut(activity.selectedSeason!!, activity.selectedCompetition!!, activity.selectedPhase!!, activity.selectedGroup!!))
                            activity.updateCheckbox(true)

                            activity.refreshLocalData()

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))

                        })
                    } else {
                        // Otherwise the yes/no dialog also offers notifications. Both buttons
                        // insert the shortcut the same way, but only yes also calls
                        // subscribeToCompetition(true).
                        DialogHelper.getInstance().showTwoButtonsAlert(activity, R.string.shortcuts, R.string.shortcut_created_description_2, R.drawable.ic_database_circle, R.string.yes, {
                            repository.insert(FavouriteShortcut(activity.selectedSeason!!, activity.selectedCompetition!!, activity.selectedPhase!!, activity.selectedGroup!!))
                            activity.updateCheckbox(true)

                            activity.refreshLocalData()
                            activity.subscribeToCompetition(true)

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                        }, R.string.no, {
                            repository.insert(FavouriteShortcut(activity.selectedSeason!!, activity.selectedCompetition!!, activity.selectedPhase!!, activity.selectedGroup!!))
                            activity.updateCheckbox(true)

                            activity.refreshLocalData()

                            LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))
                        })
                    }
                }
            }
        } else {
            // If any of the four selections is missing, this warning shows and nothing is saved or
            // deleted.
            DialogHelper.getInstance().showOKAlert(activity, R.string.ups, R.string.select_first_c_p_g, R.drawable.ic_warning_circle)
        }
    }
}
