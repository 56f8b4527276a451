/*
 * Gson-decoded sanctions list; isOK needs an "ok" status, in any case, and a non-null list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class SanctionsResponse(
    val status: String,
    val error: String?,
    @SerializedName("sancionados")
    var sanctions: List<Sanction>?,
) {
    val isOK get() = ((status.lowercase() == "ok") && (sanctions != null))
}
