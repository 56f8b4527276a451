/*
 * Holds one roster entry decoded by Gson from a player list response, or a header row built from a
 * name alone. Text getters clean the raw name, team and class strings on first use and cache the
 * result. Flag properties read the raw "1"/other string fields on every access. Callers must
 * assign `type` before reading it.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted
import java.util.Locale

typealias PlayersResult = DataResponse<List<Player>>
typealias Players = List<Player>

data class Player(
    @SerializedName("id")
    val identifier: String,

    @SerializedName("nombre")
    val unformattedName: String?,

    @SerializedName("imagen")
    val image: String?,

    @SerializedName("clase")
    val unformattedPlayerClass: String?,

    @SerializedName("id_equipo")
    val teamId: String?,

    @SerializedName("nombre_equipo")
    val unformattedTeamName: String?,

    @SerializedName("tipo_humano")
    val human: String?,

    @SerializedName("titular")
    val starting: String?,
    @SerializedName("es_portero")
    val goalkeeper: String?,
    @SerializedName("dorsal")
    val dorsal:String?,
    @SerializedName("es_capitan")
    val captain: String?,
) {
    // Declared in the body, so it is left out of the data-class equals, hashCode and copy, like
    // the cached strings below.
    var isHeader: Boolean = false

// Builds a header row with identifier "-1" and only a name; every other field is null, so every
// flag but isHeader reads false.
constructor(name: String): this( "-1", name, null, null, null, null, null, null,null,null,null)
{
    isHeader = true
}

    // The setters only store the value; the getters always derive it from the raw data.
    var isGoalkeeper: Boolean = false
        get() = goalkeeper == "1"
    var isCaptain: Boolean = false
        get() = captain== "1"
    var isStarting: Boolean = false
        get() = starting == "1"
    var isStaff: Boolean = false
        get() {
            // Reads the formatted class, which fills its cache as a side effect, and lowercases it
            // so matching the Spanish role words ignores case.
            val playerClass = playerClass().lowercase(Locale.getDefault())
            return playerClass.contains("entrenador") || playerClass.contains("delegado") || playerClass.contains("técnico")
        }

    private var formattedName: String? = null

    private var formattedTeamName: String? = null

    private var formattedPlayerClass: String? = null

    fun name(): String {
        if (formattedName != null)
            return formattedName!!

        // The second replace undoes doubled spaces from the first: "a,b" becomes "a, b", while "a,
        // b" becomes "a,  b" and then "a, b" again.
        formattedName =
            unformattedName?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord()

        // With a null raw name the cache stays null, so each call re-runs the chain and returns
        // "".
        return formattedName ?: unformattedName ?: ""
    }

    fun teamName(): String {
        if (formattedTeamName != null)
            return formattedTeamName!!

        formattedTeamName =
            unformattedTeamName?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord()

        return formattedTeamName ?: unformattedTeamName ?: ""
    }

    fun playerClass(): String {
        if (formattedPlayerClass != null)
            return formattedPlayerClass!!

        formattedPlayerClass =
            unformattedPlayerClass?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord()

        return formattedPlayerClass ?: unformattedPlayerClass ?: ""
    }

    // Neither constructor sets this, so reading it before assignment throws
    // UninitializedPropertyAccessException.
    lateinit var type : LineUpType

}
