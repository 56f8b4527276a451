/*
 * Holds a team's sanction entry, deserialized by Gson from Spanish-keyed JSON with its sanctioned
 * players, and lazily builds and caches a display name.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class TeamSanction(@SerializedName("id") val identifier: String,
                        @SerializedName("nombre") val unformattedName: String,
                        @SerializedName("imagen") val image: String?,
                        @SerializedName("sancionados") val players: List<PlayerSanction>) {

    fun name(): String {
        // The second replace removes the doubled space the first creates: "a, b" becomes "a,  b"
        // and then "a, b" again, while "a,b" becomes "a, b".
        if (formattedName == null) {
            // Normalise spacing after commas before formatting
            formattedName = unformattedName
                    .replace(",", ", ")
                    .replace(",  ", ", ")
                    .htmlFormatted()
                    .capitalizeEachWord()
        }

        // The elvis fallback is there because a mutable property cannot be smart-cast.
        return formattedName ?: unformattedName
    }

    private var formattedName: String? = null
}
