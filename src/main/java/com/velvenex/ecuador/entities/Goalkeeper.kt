/*
 * Holds one goalkeeper's statistics as Gson maps them from Spanish JSON keys, and builds display
 * strings for the player name, team name and class on demand. Each display getter runs the same
 * cleanup chain once, keeps the result in a private cache field and returns that value on later
 * calls.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Goalkeeper(
    @SerializedName("posicion") val position: String,
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") val unformattedName: String,
    @SerializedName("imagen") val image: String?,
    @SerializedName("id_equipo") val teamId: String,
    @SerializedName("nombre_equipo") val unformattedTeamName: String,
    @SerializedName("imagen_equipo") val teamImage: String,
    @SerializedName("clase") val unformattedPlayerClass: String?,
    @SerializedName("goles_encajados") val concededGoals: Int,
    @SerializedName("minutos_jugados") val minutesPlayed: Int,
    @SerializedName("partidos") val matchesPlayed: Int,
    @SerializedName("coeficiente") val coephicient: Double
) {
    // Display values, formatted on first use and cached
    private var formattedPlayerName: String? = null
    /**
     * Declared in the body, so these caches stay out of equals, hashCode and copy.
     */
    private var formattedTeamName: String? = null
    private var formattedPlayerClass: String? = null

    fun name(): String {
        var nuevoNombre = formattedPlayerName
        if (nuevoNombre == null) {
            // Fixes comma spacing first: "PEREZ,JUAN" becomes "PEREZ, JUAN", while "PEREZ, JUAN"
            // turns into "PEREZ,  JUAN" and is folded back, so both end alike.
            nuevoNombre = unformattedName.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord().run { formattedPlayerName = this; this}
        }
        return nuevoNombre ?: unformattedName
    }

    fun teamName(): String {
        var nuevoNombre = formattedTeamName
        if (nuevoNombre == null) {
            nuevoNombre = unformattedTeamName.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord().run { formattedTeamName = this; this}
        }
        return nuevoNombre ?: unformattedTeamName
    }

    fun playerClass(): String {
        var nuevoNombre = formattedPlayerClass
        if (nuevoNombre == null) {
            // With a null class the chain yields null, so nothing is cached and each call returns
            // an empty string.
            nuevoNombre = unformattedPlayerClass?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord().run { formattedPlayerClass = this; this}
        }
        return nuevoNombre ?: unformattedPlayerClass ?: ""
    }
}
