/*
 * Carries match-day data for a competition, with every payload field nullable.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class CompetitionInformationResponse(val status: String,
										  val error: String?,
										  @SerializedName("jornada_actual") var currentMatchDay: Int?,
										  @SerializedName("total_jornadas") var totalMatchDay: Int?,
										  @SerializedName("fechas_jornadas") var matchDays: List<MatchDay>?,
										  @SerializedName("resultados") var matches: List<Match>?) {
	/**
	 * The no-argument constructor builds an OK reply with no data, and isOK stays true because it
	 * checks only status.
	 */
	constructor() : this("OK", null, null, null, null, null)
	
	val isOK: Boolean get() = status.toLowerCase() == "ok"
}
