/*
 * Gson-mapped team membership for a player, with a cached display name and a boolean derived from
 * the numeric main-team field.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class PlayerTeam(
    @SerializedName("id")
    val identifier: String,
    @SerializedName("nombre")
    val unformattedName: String,
    @SerializedName("imagen")
    val image: String,
    @SerializedName("equipo_principal")
    var mainTeam: Int
) {

    private var formattedName: String? = null

    fun name(): String = formattedName ?: run {
        capitalizeEachWord(
            unformattedName
                .replace(",", ", ")
                .replace(",  ", ", ")
                .htmlFormatted()
        ).also { formattedName = it } ?: unformattedName
    }

    /**
     * Only the value 1 counts; 0, 2 or any other number gives false.
     */
    val isMainTeam: Boolean get() = mainTeam == 1
}
