/*
 * Turns a past timestamp into a localized relative-time phrase, such as a count of minutes or
 * days, by picking one string resource from a fixed ladder of elapsed-time bands. All units are
 * millisecond constants in the companion object. The single entry point compares the elapsed time
 * against them from smallest to largest, so the first band that fits wins.
 */
package com.velvenex.ecuador.helpers

import android.content.Context
import com.velvenex.ecuador.R

class TimeAgo {
    companion object {
        const val SECOND_MILLIS = 1000L
        const val MINUTE_MILLIS = 60 * SECOND_MILLIS
        const val HOUR_MILLIS = 60 * MINUTE_MILLIS
        const val DAY_MILLIS = 24 * HOUR_MILLIS
        const val MONTH_MILLIS = 30 * DAY_MILLIS
        const val YEAR_MILLIS = 365 * DAY_MILLIS

        fun timeAgo(t: Long, context: Context): String? {
            var time = t
            var now: Long
            // Values below 10^12 are treated as seconds: for example 1600000000 becomes
            // 1600000000000 ms, while a millisecond timestamp is already above the threshold.
            if (time < 1000000000000L) {
                // if timestamp given in seconds, convert to millis
                time *= SECOND_MILLIS
            }
            now = System.currentTimeMillis()
            // Future instants and zero or negative values return null instead of a phrase, so
            // callers must handle null.
            if (time > now || time <= 0) {
                return null
            }

            var timeAgo: String? = null
            val diff = now - time
            timeAgo = if (diff < MINUTE_MILLIS) {
                context.getString(R.string.time_ago_just_now)
            } else if (diff < 2 * MINUTE_MILLIS) {
                context.getString(R.string.time_ago_one_minute_ago)
            } else if (diff < 50 * MINUTE_MILLIS) {
                val str: String = context.getString(R.string.time_ago_minutes_ago)
                // Integer division truncates, so a diff of 49.9 minutes yields 49.
                String.format(str, (diff / MINUTE_MILLIS).toInt())
            } else if (diff < 90 * MINUTE_MILLIS) {
                context.getString(R.string.time_ago_one_hour_ago)
            } else if (diff < 24 * HOUR_MILLIS) {
                val str: String = context.getString(R.string.time_ago_hours_ago)
                String.format(str, (diff / HOUR_MILLIS).toInt())
            } else if (diff < 48 * HOUR_MILLIS) {
                context.getString(R.string.time_ago_yesterday)
            } else if (diff < 30 * DAY_MILLIS) {
                val str: String = context.getString(R.string.time_ago_days_ago)
                String.format(str, (diff / DAY_MILLIS).toInt())
            } else if (diff < 60 * DAY_MILLIS) {
                context.getString(R.string.time_ago_month_ago)
            } else if (diff < YEAR_MILLIS) {
                val str: String = context.getString(R.string.time_ago_months_ago)
                // Months count as 30 days here, so a diff of 200 days yields 6.
                String.format(str, (diff / MONTH_MILLIS).toInt())
            } else if (diff < 2 * YEAR_MILLIS) {
                context.getString(R.string.time_ago_year_ago)
            } else {
                val str: String = context.getString(R.string.time_ago_years_ago)
                String.format(str, (diff / YEAR_MILLIS).toInt())
            }
            return timeAgo
        }
    }
}
