/*
 * Wraps the preview reply; isOK requires a case-insensitive "ok" status and a non-null preview.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class MatchPreviewResponse(
        val status: String,
        val error: String?,
        @SerializedName("previo")
        val preview: MatchPreview?) {

    val isOK: Boolean get() {
        return status.toLowerCase() == "ok" && preview != null
    }
}
