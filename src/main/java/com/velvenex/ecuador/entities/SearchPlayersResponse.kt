/*
 * Wraps the status, error and players of a player search reply.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class SearchPlayersResponse(
        val status: String,
        val error: String?,
        @SerializedName("jugadores") val players: List<SearchPlayer>?
) {
    /**
     * Passes only when status equals "ok" in any case and players is non-null.
     */
    fun isOK(): Boolean = status.toLowerCase() == "ok" && players != null
}
