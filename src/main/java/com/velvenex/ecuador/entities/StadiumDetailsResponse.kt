/*
 * Wraps the API reply for one stadium's details, with a status and an optional error.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class StadiumDetailsResponse(
        val status: String,
        val error: String?,
        @SerializedName("estadio") var stadium: Stadium?
) {
        val isOK get() = status.toLowerCase() == "ok" && stadium != null
}
