/*
 * Holds one team from a search result as Gson maps it from Spanish-keyed JSON fields. Each
 * accessor formats its raw text once, first with htmlFormatted and then with capitalizeEachWord,
 * stores the result in a private field and returns that stored value on later calls. A null raw
 * value gives an empty string or an empty list, and that empty result is cached too.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class SearchTeam(
    @SerializedName("id") val identifier: String?,
    @SerializedName("nombre") val unformattedName: String?,
    @SerializedName("imagen") val image: String?,
    @SerializedName("ids_competiciones") val competitionIds: List<String>?,
    @SerializedName("ids_fases") val phaseIds: List<String>?,
    @SerializedName("ids_grupos") val groupIds: List<String>?,
    @SerializedName("nombres_competiciones") val unformattedCompetitionNames: List<String>?,
    @SerializedName("nombres_fases") val unformattedPhaseNames: List<String>?,
    @SerializedName("nombres_grupos") val unformattedGroupNames: List<String>?,
) {

    /**
     * These caches are declared in the class body, so data-class equals, hashCode, copy and
     * toString ignore them.
     */
    private var formattedName: String? = null
    private var formattedCompetitionNames: List<String>? = null
    private var formattedPhaseNames: List<String>? = null
    private var formattedGroupNames: List<String>? = null

    fun name(): String =
        formattedName ?:
        unformattedName?.htmlFormatted()?.capitalizeEachWord()
            .orEmpty().also {formattedName = it }

    // Names are normalized to a single space after each comma before formatting.
    fun competitionNames(): List<String> =
        formattedCompetitionNames ?:
        unformattedCompetitionNames?.map {
            // Example: "a,b, c" becomes "a, b,  c" after the first replace, then "a, b, c" after
            // the second.
            it.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord()
        }
            .orEmpty().also {formattedCompetitionNames = it }

    fun phaseNames(): List<String> =
        formattedPhaseNames ?:
        unformattedPhaseNames?.map {
            // Phase names go through the same comma spacing and formatting as competition names.
            it.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord()
        }
            .orEmpty().also {formattedPhaseNames = it }

    fun groupNames(): List<String> =
        formattedGroupNames ?:
        unformattedGroupNames?.map {
            // Group names go through the same comma spacing and formatting as competition names.
            it.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord()
        }
            .orEmpty().also {formattedGroupNames = it }
}
