/*
 * Holds one Gson-decoded fair-play row and builds its display name on first call, caching it
 * afterwards.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class FairPlayTeam(
    @SerializedName("posicion") val position: String,
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") val unformattedName: String,
    @SerializedName("imagen") val image: String?,
    @SerializedName("puntos") val points: Double,
    @SerializedName("partidos") val matchesPlayed: Int,
    @SerializedName("coeficiente") val coephicient: Double
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore this cache.
     */
    private var formattedName: String? = null

    fun name(): String {
        formattedName?.let {
            return it
        }

        // Commas get one following space, so "a,b" and "a, b" both become "a, b", before
        // htmlFormatted and capitalizeEachWord run.
        return htmlFormatted(
            unformattedName
                .replace(",", ", ")
                .replace(",  ", ", ")
        ).capitalizeEachWord().apply {
            formattedName = this
        }
            ?: unformattedName
    }
}
