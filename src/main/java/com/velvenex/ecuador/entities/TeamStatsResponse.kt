/*
 * Wraps the stats reply; isOK needs status "ok" in any letter case and a non-null list, which may
 * be empty.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class TeamStatsResponse(val status: String, val error: String?, @SerializedName("estadisticas") val unformattedTeamStats: List<TeamStat>?) {

    val isOK: Boolean get() = status.lowercase() == "ok" && unformattedTeamStats != null

}
