/*
 * Wraps the admonitions list; isOK needs a status of "ok" in any letter case and a non-null list,
 * even an empty one.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class AdmonitionsResponse(
    val status: String,
    val error: String?,
    @SerializedName("amonestados") var admonitions: List<Admonition>?
) {
    val isOK: Boolean get() {
        return status.lowercase() == "ok" && admonitions != null
    }
}
