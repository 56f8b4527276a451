/*
 * Describes a subscription to a competition, phase and group, as parsed by Gson. Each of the four
 * name methods formats its raw field on the first call with htmlFormatted and capitalizeEachWord,
 * stores the result in its own private cache, and returns that cache on later calls.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class CompetitionSubscription(@SerializedName("id") val competitionId: String?,
								   @SerializedName("id_fase") val phaseId: String?,
								   @SerializedName("id_grupo") val groupId: String?,
								   @SerializedName("modalidad") val munformattedModalityName: String?,
								   @SerializedName("nombre") val unformattedCompetitionName: String?,
								   @SerializedName("fase") val unformattedPhaseName: String?,
								   @SerializedName("grupo") val unformattedGroupName: String?) {
	/**
	 * Caches start null and are not constructor properties, so equality, hashCode and copy ignore
	 * them.
	 */
	private var formattedModalityName: String? = null
	private var formattedCompetitionName: String? = null
	private var formattedPhaseName: String? = null
	private var formattedGroupName: String? = null
	
	fun modalityName(): String {
		formattedModalityName?.let { return it }
		// A null raw name caches an empty string, so later calls return it without formatting
		// again.
		formattedModalityName = munformattedModalityName?.htmlFormatted()?.capitalizeEachWord() ?: ""
		return formattedModalityName ?: ""
	}
	
	fun competitionName(): String {
		formattedCompetitionName?.let { return it }
		formattedCompetitionName = unformattedCompetitionName?.htmlFormatted()?.capitalizeEachWord() ?: ""
		return formattedCompetitionName ?: ""
	}
	
	fun phaseName(): String {
		formattedPhaseName?.let { return it }
		formattedPhaseName = unformattedPhaseName?.htmlFormatted()?.capitalizeEachWord() ?: ""
		return formattedPhaseName ?: ""
	}
	
	fun groupName(): String {
		formattedGroupName?.let { return it }
		formattedGroupName = unformattedGroupName?.htmlFormatted()?.capitalizeEachWord() ?: ""
		return formattedGroupName ?: ""
	}
}
