/*
 * Gson-decoded match results; isOK needs an "ok" status, in any case, and a non-null list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class ResultsResponse(
    val status: String,
    val error: String?,
    @SerializedName("partidos")
    var matches: List<Match>?
) {
    val isOK get() = ((status.lowercase() == "ok") && (matches != null))
}
