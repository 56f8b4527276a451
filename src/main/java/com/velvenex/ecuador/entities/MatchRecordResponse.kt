/*
 * Wraps the server's match record reply. isOK needs status "ok" in any letter case and a non-null
 * record.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class MatchRecordResponse(
    val status: String,
    val error: String?,
    @SerializedName("acta")
    val record: MatchRecord?
) {
    val isOK: Boolean get() {
        return status.lowercase() == "ok" && this.record != null
    }
}
