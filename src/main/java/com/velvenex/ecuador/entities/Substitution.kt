/*
 * Holds one substitution parsed from JSON: who came on and off, their dorsals, the block text and
 * the minute. Player names are cleaned and cached on first read, and block() maps the block text
 * to a half number.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Substitution(
    @SerializedName("id_entrante") val playerInIdentifier: String,
    @SerializedName("nombre_entrante") val unformattedPlayerInName: String?,
    @SerializedName("dorsal_entrante") val playerInDorsal: String?,
    @SerializedName("id_saliente") val playerOutIdentifier: String,
    @SerializedName("nombre_saliente") val unformattedPlayerOutName: String?,
    @SerializedName("dorsal_saliente") val playerOutDorsal: String?,
    @SerializedName("bloque") val block: String?,
    @SerializedName("minuto") val minute: Int
) {
    /**
     * Returns the cached value if set; otherwise "a,b" and "a, b" both become "a, b" before the
     * helpers run, and a null result is not stored, so it is rebuilt on each read.
     */
    private var formattedInName: String? = null
        get() {
            field?.also {
                return field
            }

            return unformattedPlayerInName?.replace(",", ", ")?.replace(",  ", ", ")
                ?.htmlFormatted()?.capitalizeEachWord().also {
                    field = it
                }
        }
    private var formattedOutName: String? = null
        get() {
            field?.also {
                return field
            }

            return unformattedPlayerOutName?.replace(",", ", ")?.replace(",  ", ", ")
                ?.htmlFormatted()?.capitalizeEachWord().also {
                    field = it
                }
        }
    var isLocal: Boolean = false

    fun playerInName() = formattedInName ?: unformattedPlayerInName ?: ""

    fun playerOutName() = formattedOutName ?: unformattedPlayerOutName ?: ""

    /**
     * Null gives 0; a text containing both "prim" and "seg" gives 1, since "prim" is tested first.
     */
    fun block() = when {
        block?.contains("prim") ?: false -> {
            1
        }

        block?.contains("seg") ?: false  -> {
            2
        }

        else                               -> {
            0
        }
    }
}
