/*
 * Reply to a subscribe or unsubscribe request, carrying the status, an error code and the affected
 * entities.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class SubscribeToEntityResponse(
        val status: String,
        val error: String?,
        @SerializedName("equipos") val teams: List<SearchTeam>?,
        @SerializedName("competiciones") val competitions: List<CompetitionSubscription>,
        @SerializedName("club") val club: SearchClub?,
        @SerializedName("jugador") val player: SearchPlayer?
) {
        /**
         * Succeeds on a case-insensitive "ok", or on error code "10" when subscribing or "12"
         * otherwise.
         */
        fun isOK(subscribing: Boolean = false) = status.toLowerCase() == "ok" || error == if (subscribing) "10" else "12"
}
