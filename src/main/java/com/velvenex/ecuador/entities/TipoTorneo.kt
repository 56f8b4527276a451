/*
 * Holds a tournament type from Gson-mapped JSON and lazily builds a formatted display name, using
 * the same comma-spacing steps as TeamSanction.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class TipoTorneo(@SerializedName("id") val identifier: String,
                      @SerializedName("nombre") var unformattedName: String) {
    fun name(): String {
        if (formattedName == null) {
            // Normalise spacing after commas before formatting
            formattedName = unformattedName
                    .replace(",", ", ")
                    .replace(",  ", ", ")
                    .htmlFormatted()
                    .capitalizeEachWord()
        }

        return formattedName ?: unformattedName
    }

    /**
     * The cache is filled only once, so assigning unformattedName after name() has run does not
     * change the returned name.
     */
    private var formattedName: String? = null
}
