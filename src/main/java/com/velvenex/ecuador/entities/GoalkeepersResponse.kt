/*
 * Wraps the goalkeeper list reply; isOK needs an "ok" status in any case and a list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class GoalkeepersResponse(
    val status: String,
    val error: String?,
    @SerializedName("porteros") var goalkeepers: List<Goalkeeper>?
) { val isOK: Boolean get() { return status.lowercase() == "ok" && goalkeepers != null } }
