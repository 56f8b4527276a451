/*
 * Models a competition that Gson parses from JSON with Spanish keys, and builds a display name on
 * the first call to name, then caches it.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Competition(@SerializedName("id") val identifier: String,
					   @SerializedName("nombre") var unformattedName: String,
					   @SerializedName("modalidad") val modality: String?,
					   @SerializedName("id_modalidad") val modalityId: String?,
					   @SerializedName("fases") var phases: List<Phase>,
					   @SerializedName("id_tipo_torneo") var tipoToneo: String) {
	// region Private Properties
	private var formattedName: String? = null
	// endregion
	
	fun name(): String {
		// Once cached, later changes to unformattedName are not reflected.
		formattedName?.let { return it }
		// Adds a space after each comma, then collapses the resulting double space; a,b, c becomes
		// a, b, c.
		formattedName = unformattedName.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord()
		return formattedName ?: unformattedName
	}
}
