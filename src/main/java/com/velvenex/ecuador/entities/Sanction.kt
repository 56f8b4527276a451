/*
 * A dated sanction with its sanctioned teams, whose server timestamp is reformatted for display.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale

data class Sanction(
    @SerializedName("fecha")
    val unformattedDate: String,
    @SerializedName("equipos")
    val sanctionedTeams: List<TeamSanction>,
) {
    /**
     * Builds both formatters on every call, using the device's default locale.
     */
    fun formattedDate(): String? {
        @android.annotation.SuppressLint("SimpleDateFormat")
        val simpleDateFormatOld = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

        @android.annotation.SuppressLint("SimpleDateFormat")
        val simpleDateFormatNew = SimpleDateFormat("dd/MM/yy", Locale.getDefault())

        // Parses "yyyy-MM-dd HH:mm:ss" and outputs day/month/two-digit year. Any parse failure
        // returns null instead of throwing.
        return try {
            simpleDateFormatNew.format(simpleDateFormatOld.parse(unformattedDate))
        } catch (e: Exception) {
            null
        }
    }
}
