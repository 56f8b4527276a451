/*
 * Gson-mapped response wrapper; isOK passes only when status is "ok" in any letter case and a
 * player is present.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class PlayerDetailsResponse(
    val status: String,
    val error: String?,
    @SerializedName("detalles")
    var player: PlayerDetails?
) {

    val isOK: Boolean get() {
        return status.lowercase() == "ok" && player != null
    }
}
