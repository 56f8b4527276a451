/*
 * Holds one player's full profile decoded by Gson, with nested seasons, stats, sanctions and team
 * lists. Name, class, birth date and seasons are derived on first request and cached in private
 * body fields. Whether the player is a favourite is asked of the local database on each call, so
 * it must run in a coroutine.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted
import java.text.SimpleDateFormat
import java.util.Locale

data class PlayerDetails(
    @SerializedName("id")
    val identifier: String,

    @SerializedName("nombre")
    val unformattedName: String,

    @SerializedName("clase")
    val unformattedPlayerClass: String?,

    @SerializedName("imagen")
    val image: String?,

    @SerializedName("fecha_nacimiento")
    val unformattedBirthDate: String?,

    @SerializedName("apodo")
    val nickName: String?,

    @SerializedName("altura_jugador")
    val playerHeight: String?,

    @SerializedName("peso_jugador")
    val playerWeight: String?,

    @SerializedName("temporadas")
    val unformattedSeasons: List<TeamPlayerSeason>?,

    @SerializedName("estadisticas")
    val stats: List<PlayerStat>?,

    @SerializedName("sanciones")
    val sanctions: List<PlayerSanction>?,

    @SerializedName("datos_equipos")
    val teams: List<PlayerTeam>?,
) {
    /**
     * Body fields are outside the data-class equals and hashCode, so two instances with equal JSON
     * compare equal whatever they have cached.
     */
    private var formattedName: String? = null

    private var formattedPlayerClass: String? = null

    private var formattedBirthDate: String? = null

    private var formattedSeasons: List<TeamPlayerSeason>? = null

    fun name(): String {
        if (formattedName != null)
            return formattedName!!

        // The raw name is non-null here, so the first call always fills the cache.
        formattedName = unformattedName.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord()

        return formattedName ?: unformattedName
    }

    fun playerClass(): String {
        if (formattedPlayerClass != null)
            return formattedPlayerClass!!

        formattedPlayerClass = unformattedPlayerClass?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord()

        return formattedPlayerClass ?: unformattedPlayerClass ?: ""
    }

    /**
     * Turns "1990-05-07" into "07.05.90". A null or unparseable date leaves the cache empty, so
     * later calls parse again and still return null.
     */
    fun birthDate(): String? {
        if (formattedBirthDate != null)
            return formattedBirthDate

        if (unformattedBirthDate != null) {
            /*Input format of fecha_nacimiento: yyyy-MM-dd*/
            val inputSdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            // The two-digit year drops the century, so 1905 and 2005 format alike.
            val outputSdf = SimpleDateFormat("dd.MM.yy", Locale.getDefault())
            try {
                formattedBirthDate = outputSdf.format(inputSdf.parse(unformattedBirthDate))
            }
            catch (ignore: Exception) { /*If parsing fails return null.*/ }
        }

        return formattedBirthDate
    }

    suspend fun isFavourite(): Boolean {
        // Not cached: each call opens a repository and queries it. A non-numeric identifier makes
        // toLong throw NumberFormatException.
        return DatabaseRepository(Application.instance).isNotifyingPlayer(identifier.toLong())
    }

    fun seasons(): List<TeamPlayerSeason>? {
        if (formattedSeasons != null)
            return formattedSeasons

        // Sorts by name as a string, in descending order, so "2023" comes before "2022". A null
        // raw list stays null and is checked again on each call.
        formattedSeasons = unformattedSeasons?.sortedByDescending { it.name }

        return formattedSeasons
    }
}
