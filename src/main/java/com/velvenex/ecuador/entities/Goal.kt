/*
 * Holds one Gson-decoded goal, formatting player and team names on demand with caching, and
 * turning the block text into a period number. isLocal and the caches are declared outside the
 * constructor, so equals, hashCode and copy ignore them.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Goal(
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") val unformattedName: String?,
    @SerializedName("id_equipo") val teamId: String?,
    @SerializedName("nombre_equipo") val unformattedTeamName: String?,
    @SerializedName("minuto") val minute: Int,
    @SerializedName("dorsal") val dorsal: String?,
    @SerializedName("bloque") val block: String?,
    @SerializedName("comentario") val comment: String?,
) {
    private var formattedName: String? = null
    private var formattedTeamName: String? = null

    fun name(): String {
        formattedName?.let {
            return it
        }

        // A null name gives "". If formatting yields null, the raw name is returned. The null is
        // still stored, so the next call formats again.
        return unformattedName
            ?.replace(",", ", ")
            ?.replace(",  ", ", ")
            ?.let {
                htmlFormatted(it)
                    ?.capitalizeEachWord()
                    .apply {
                        formattedName = this
                    }
            }
            .let { it ?: unformattedName }
            ?: ""
    }

    /**
     * Same steps as name(), applied to the team name and its own cache.
     */
    fun teamName(): String {
        formattedTeamName?.let {
            return it
        }

        return unformattedTeamName
            ?.replace(",", ", ")
            ?.replace(",  ", ", ")
            ?.let {
                htmlFormatted(it)
                    ?.capitalizeEachWord()
                    .apply {
                        formattedTeamName = this
                    }
            }
            .let { it ?: unformattedTeamName }
            ?: ""
    }


    /**
     * Matches substrings of the raw text and checks "prim" first. "prim" gives 1, "seg" gives 2,
     * and anything else, including null, gives 0.
     */
    fun block(): Int {
        return when {
            (block ?: "").contains("prim") -> 1
            (block ?: "").contains("seg") -> 2
            else -> 0
        }
    }

    var isLocal: Boolean = false
}
