/*
 * Tournament group mapped from JSON, whose name() cleans up the raw name once and caches the
 * result.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Group(
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") var unformattedName: String,
    @SerializedName("id_tipo_torneo") var typeId: String
) {
    // Display name, formatted on first use and cached
    private var formattedName: String? = null

    fun name(): String {
        var nuevoNombre = formattedName
        if (nuevoNombre == null) {
            // Reassigning unformattedName after name() has run leaves the old display name,
            // because the cache is never cleared.
            nuevoNombre = unformattedName.replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord().run { formattedName = this; this}
        }

        return nuevoNombre ?: unformattedName
    }
}
