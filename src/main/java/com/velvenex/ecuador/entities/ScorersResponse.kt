/*
 * Gson-decoded top scorers; isOK needs an "ok" status, in any case, and a non-null list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class ScorersResponse(
    val status: String,
    val error: String?,
    @SerializedName("goleadores")
    var scorers: List<Scorer>?,
) {
    val isOK get() = ((status.lowercase() == "ok") && (scorers != null))
}
