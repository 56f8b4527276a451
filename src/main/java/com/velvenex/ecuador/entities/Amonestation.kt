/*
 * Holds one card event read from JSON, with a cached display name built the same way as in
 * Admonition, falling back to the raw name or an empty string.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Amonestation(
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") val unformattedName: String?,
    @SerializedName("minuto") val minute: Int,
    @SerializedName("dorsal") val dorsal: String?,
    @SerializedName("bloque") val block: String?,
    @SerializedName("tipo") val type: String?
) {
    private var formattedName: String? = null
    fun name(): String {
        formattedName?.let { return it }

        formattedName = this.unformattedName?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord()
        return formattedName ?: unformattedName ?: ""
    }
    /**
     * Gives 1 when the block text contains prim, otherwise 2 when it contains seg, otherwise 0,
     * including for null; the match is case-sensitive.
     */
    fun block(): Int {
        val block = block ?: ""
        return if (block.contains("prim"))
            1
        else if (block.contains("seg"))
            2
        else
            0
    }
}
