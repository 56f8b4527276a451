/*
 * Holds a parsed classification reply; Gson maps the JSON key clasificacion onto classifications.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class ClassificationResponse(val status: String,
								  val error: String?,
								  @SerializedName("clasificacion") var classifications: List<Classification>?) {
	/**
	 * Status matches case-insensitively, and a null list still fails.
	 */
	val isOK: Boolean get() = status.toLowerCase() == "ok" && classifications != null
}
