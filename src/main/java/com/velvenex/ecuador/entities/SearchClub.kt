/*
 * Holds one club from a club search reply as Gson maps it from JSON, and keeps a display name that
 * is formatted on first use and then cached.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class SearchClub(
        @SerializedName("id") val identifier: String?,
        @SerializedName("nombre") val unformattedName: String?,
        @SerializedName("imagen") val image: String?,
        @SerializedName("equipos") val teams: List<SearchTeam>?
) {

    private var formattedName: String? = null
    /**
     * Decodes HTML in the raw name, then capitalizes each word, and stores the result for later
     * calls; a null raw name yields and caches an empty string.
     */
    fun name(): String {
        return formattedName
                ?: (unformattedName?.htmlFormatted()?.capitalizeEachWord()
                        ?: "").also { formattedName = it }
                ?: unformattedName
                ?: ""
    }
}
