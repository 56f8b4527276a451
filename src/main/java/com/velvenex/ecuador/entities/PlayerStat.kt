/*
 * Gson-mapped per-player tally of goals, cards, minutes and matches. Minutes and matches are
 * nullable, and name() formats the raw name lazily and caches it.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class PlayerStat(
    @SerializedName("nombre")
    val unformattedName: String,
    @SerializedName("goles")
    val goals: Int,
    @SerializedName("amarillas")
    val yellowCards: Int,
    @SerializedName("dobles_amarillas")
    val doubleYellowCards: Int,
    @SerializedName("rojas")
    val redCards: Int,
    @SerializedName("minutos")
    val minutes: Int?,
    @SerializedName("partidos")
    val matches: Int?
) {

    /**
     * Cache for name(); being outside the constructor, it is not part of equals or copy.
     */
    private var formattedName: String? = null

    /**
     * After the first call returns a cached value, later calls skip all string work; "A,B" and "A,
     * B" both end up as "A, B" before capitalizing.
     */
    fun name(): String = formattedName ?: run {
        capitalizeEachWord(
            unformattedName
                .replace(",", ", ")
                .replace(",  ", ", ")
                .htmlFormatted()
        ).also { formattedName = it } ?: unformattedName
    }
}
