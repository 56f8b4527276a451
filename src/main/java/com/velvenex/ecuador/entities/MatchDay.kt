/*
 * Holds one matchday from JSON and turns its yyyy-MM-dd date into a compact uppercase day-month
 * label.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

data class MatchDay(
        @SerializedName("jornada")
        val name: String,
        @SerializedName("fecha")
        val date: String
) {
    fun formattedDate(): String {
        val origin = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val desired = SimpleDateFormat("ddMMM", Locale.getDefault())
        // For example, 2019-08-17 gives "17AUG" in English; dots that some locales add to month
        // abbreviations are removed.
        return desired.format(origin.parse(date)).toUpperCase().replace(".", "")
    }
}
