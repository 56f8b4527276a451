/*
 * Wraps the status, error and clubs of a club search reply.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class SearchClubsResponse(
        val status: String,
        val error: String?,
        @SerializedName("clubs") val clubs: List<SearchClub>?
) {
    /**
     * Lower-cases status, so "OK" or "ok" passes, but a null clubs list still fails.
     */
    fun isOK(): Boolean = status.toLowerCase() == "ok" && clubs != null
}
