/*
 * Builds a calendar-edit intent that pre-fills an event for one match and starts it through the
 * activity. If anything in that process throws, it logs the stack trace and shows a warning alert
 * instead. The class is a no-argument function object, so it can be handed wherever a `() -> Unit`
 * is expected.
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import android.provider.CalendarContract
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.helpers.DialogHelper
import java.util.Calendar
import java.util.Date

internal class AddMatchToCalendarAction(private val matchDate: Date,
                                        private val activity: MainActivity,
                                        private val match: Match,
                                        private val matchDay: Int,
                                        private val groupName: String): () -> Unit {

    override fun invoke() {
        try {
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event"
            // `preview` is force-unwrapped. If it is null, the exception is caught below and the
            // warning alert appears.
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, match.preview!!.stadiumName())
            intent.putExtra(CalendarContract.Events.TITLE, match.localName() + " vs " + match.visitorName())
            val explainingText = activity.getString(R.string.calendar_match_event)
            // The localized template receives `matchDay` as its first argument and `groupName` as
            // its second.
            val descriptionText = String.format(explainingText, matchDay, groupName)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, descriptionText)
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, matchDate.time)
            val calendar = Calendar.getInstance()
            calendar.time = matchDate
            // The end time is always the start plus 90 minutes. For example, a 20:00 start ends at
            // 21:30.
            calendar.add(Calendar.MINUTE, 90)
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendar.time.time)
            activity.startActivity(intent)
        } catch (ex: Exception) {
            ex.printStackTrace()
            val dialogHelper = DialogHelper.getInstance()
            dialogHelper.showOKAlert(activity, R.string.problem_happened_with_calendar_title, R.string.problem_happened_with_calendar_description, R.drawable.ic_warning_circle)
        }
    }

}
