/*
 * Gson-mapped sanction record whose name() builds a display name from the raw one and caches it.
 * The team fields sit outside the constructor, so they stay out of equals, hashCode and copy.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class PlayerSanction(
    @SerializedName("articulo")
    val article: String,
    @SerializedName("castigo")
    val punishment: String,
    @SerializedName("motivo")
    val reason: String,
    @SerializedName("tipo_licencia")
    val licenseType: String,
    @SerializedName("id")
    val identifier: String,
    @SerializedName("nombre")
    val unformattedName: String,
    @SerializedName("imagen")
    val image: String?
) {
    var teamImage: String? = null
    var teamName: String? = null
    var teamId: String? = null

    private var formattedName: String? = null

    /**
     * Commas get exactly one trailing space: "PEREZ,JUAN" becomes "PEREZ, JUAN", while "PEREZ,
     * JUAN" briefly becomes "PEREZ,  JUAN" before the second replace collapses it. HTML formatting
     * and capitalization then run, and the result is kept in formattedName.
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
