/*
 * Holds a Gson-decoded competitions reply; isOK needs status "ok" in any letter case and a
 * non-null list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class CompetitionsResponse(
    val status: String,
    val error: String?,
    @SerializedName("competiciones") val competitions: List<Competition>?
) {
    val isOK: Boolean get() =
        (status.lowercase() == "ok" && this.competitions != null)
}
