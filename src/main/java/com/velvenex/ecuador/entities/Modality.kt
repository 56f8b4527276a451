/*
 * Holds one modality read from JSON by Gson ("id", "nombre", "orden"). name() builds a display
 * name from the raw name once and caches it, so later changes to unformattedName don't change what
 * name() returns.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Modality(
        @SerializedName("id")
        val identifier: String,

        @SerializedName("nombre")
        var unformattedName: String,

        @SerializedName("orden")
        var order: Int?) {

    private var formattedName: String? = null

    fun name(): String = formattedName ?: kotlin.run {
        // Spaces after commas without doubling them: "a,b" becomes "a, b", and "a, b" goes "a,  b"
        // and back to "a, b".
        formattedName = unformattedName.replace(",", ", ")
                .replace(",  ", ", ").htmlFormatted().capitalizeEachWord()
        return formattedName ?: unformattedName
    }
}
