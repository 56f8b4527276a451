/*
 * Wraps the calendar reply: a status text, an optional error and the list of fixtures.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import java.util.Locale

data class CalendarsResponse(
    val status: String,
    val error: String?,
    @SerializedName("calendarios") var calendars: List<CalendarItem>?
) {
    /**
     * Status "OK" in any letter case counts, but only when calendars is non-null.
     */
    val isOK : Boolean get() {
        return status.lowercase(Locale.getDefault()) == "ok" && calendars != null
    }
}
