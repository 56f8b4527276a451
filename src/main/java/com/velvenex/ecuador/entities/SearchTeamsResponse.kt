/*
 * Wraps a team search reply; isOK needs status "ok" in any letter case and a non-null team list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class SearchTeamsResponse(
    val status: String,
    val error: String?,
    @SerializedName("equipos")
    val teams: List<SearchTeam>?
) {
    fun isOK() = status.lowercase() == "ok" && teams != null
}
