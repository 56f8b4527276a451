/*
 * Holds one player's card totals read from JSON, with keys mapped by SerializedName, and gives
 * display forms of the player and team names. Each name is formatted on its first call and cached
 * in a private field, which is declared outside the constructor and so takes no part in equals or
 * hashCode.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Admonition(
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") val unformattedName: String,
    @SerializedName("amonestaciones") val admonitions: Int,
    @SerializedName("total_amarillas") val yellowCards: Int,
    @SerializedName("dobles_amarillas") val doubleYellowCards: Int,
    @SerializedName("total_rojas") val redCards: Int,
    @SerializedName("imagen") val image: String?,
    @SerializedName("id_equipo") val teamId: String,
    @SerializedName("nombre_equipo") val unformattedTeamName: String,
    @SerializedName("posicion") val position: String,
    @SerializedName("imagen_equipo") val teamImage: String
) {
    private var formattedPlayerName: String? = null
    private var formattedTeamName: String? = null

    fun name(): String {
        formattedPlayerName?.let { return it }

        // The second replace undoes the doubled space the first adds after an existing comma:
        // "Perez,Juan" and "Perez, Juan" both become "Perez, Juan" before further formatting.
        formattedPlayerName = unformattedName.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord()
        return formattedPlayerName ?: unformattedName
    }

    fun teamName(): String {
        formattedTeamName?.let { return it }

        formattedTeamName = unformattedTeamName.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord()
        return formattedTeamName ?: unformattedTeamName
    }
}
