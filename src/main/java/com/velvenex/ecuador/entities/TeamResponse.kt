/*
 * Wraps an API reply; isOK needs status "ok" in any case, such as "OK", and a non-null team.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class TeamResponse(val status: String, val error: String?, @SerializedName("equipo") var team: Team?) {

    val isOK: Boolean
        get() {
            return status.lowercase() == "ok" && team != null
        }
}
