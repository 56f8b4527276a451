/*
 * Models one fixture from the calendar reply as mapped by Gson. The two name methods clean a raw
 * team name on first call and cache it in a private field.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class CalendarItem(
    @SerializedName("id_local") val localTeamId: String,
    @SerializedName("url_escudo_local") val localImageUrl: String?,
    @SerializedName("url_escudo_visitante") val visitorImageUrl: String?,
    @SerializedName("nombre_local") val localTeamUnformattedName: String,
    @SerializedName("id_equipo_visitante") val visitorTeamId: String,
    @SerializedName("nombre_visitante") val visitorTeamUnformattedName: String,
    @SerializedName("fecha") val unformattedDate: String,
    @SerializedName("jornada") val matchDay: Int
) {

    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore these caches.
     */
    private var formattedLocalName: String? = null
    private var formattedVisitorName: String? = null

    /**
     * Adds a space after each comma, then collapses the doubled space, so "A,B" and "A, B" both
     * become "A, B" before the helpers run.
     */
    fun localName() : String {
        return formattedLocalName ?: localTeamUnformattedName
            .replace(",",", ")
            .replace(",  ",", ")
            .htmlFormatted()
            .capitalizeEachWord()
            .also { formattedLocalName = it } ?: localTeamUnformattedName
    }

    fun visitorName() : String {
        return formattedVisitorName ?: visitorTeamUnformattedName
            .replace(",",", ")
            .replace(",  ",", ")
            .htmlFormatted()
            .capitalizeEachWord()
            .also { formattedVisitorName = it } ?: visitorTeamUnformattedName
    }
}
