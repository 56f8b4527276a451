/*
 * A goal scorer decoded by Gson. Its player and team names are cleaned up the first time they are
 * requested, and the result is cached in private fields.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Scorer(
    @SerializedName("id")
    val identifier: String,
    @SerializedName("nombre")
    val unformattedName: String,
    @SerializedName("goles")
    val goals: Int,
    @SerializedName("imagen")
    val image: String?,
    @SerializedName("id_equipo")
    val teamId: String,
    @SerializedName("nombre_equipo")
    val unformattedTeamName: String,
    @SerializedName("posicion")
    val position: String,
    @SerializedName("imagen_equipo")
    val teamImage: String
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore this cache, and a copy starts with
     * it empty.
     */
    private var formattedPlayerName: String? = null

    private var formattedTeamName: String? = null

    fun name(): String {
        // Adds a space after each comma and then collapses the double space that produces. For
        // example, "A,B" and "A, B" both become "A, B", which then goes through htmlFormatted and
        // capitalizeEachWord before being cached.
        return (formattedPlayerName
            ?: unformattedName.replace(",", ", ").replace(",  ", ", ").htmlFormatted()
            .capitalizeEachWord()
            .also { formattedPlayerName = it }) ?: unformattedName
    }

    fun teamName(): String {
        // Uses the same comma spacing and formatting as name(), with its own cache.
        return (formattedTeamName ?: unformattedTeamName.replace(",", ", ").replace(",  ", ", ")
            .htmlFormatted()
            .capitalizeEachWord()
            .also { formattedTeamName = it }) ?: unformattedTeamName
    }
}
