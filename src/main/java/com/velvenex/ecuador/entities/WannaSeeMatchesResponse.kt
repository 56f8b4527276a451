/*
 * Models a match-list reply whose JSON key "partidos" fills matches.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class WannaSeeMatchesResponse(val status: String, val error: String?, @SerializedName("partidos") val matches: List<WannaSeeMatch>?) {
    /**
     * An empty list still counts as OK; only a null list fails.
     */
    fun isOK(): Boolean = status.toLowerCase() == "ok" && matches != null

}
