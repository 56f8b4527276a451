/*
 * Holds a Gson-decoded fair-play table; isOK needs status "ok" in any letter case and a non-null
 * teams list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class FairPlayResponse(
    val status: String,
    val error: String?,
    @SerializedName("juego_limpio") var teams: List<FairPlayTeam>?
) {
    val isOK: Boolean get() =
        (status.lowercase() == "ok" && this.teams != null)
}
