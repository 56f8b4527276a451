/*
 * Holds one match record as decoded by Gson from JSON whose keys map onto the constructor
 * properties, and turns its raw strings into display values on demand. Each display getter
 * computes its value on first call, stores it in a private nullable field and returns that stored
 * copy afterwards. A secondary constructor builds header rows that carry only a competition name.
 * The mutable distance, isHeader and cache fields sit outside the primary constructor, so the data
 * class's equals, hashCode, copy and toString ignore them.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Suppress("PropertyName")
data class WannaSeeMatch(
    @SerializedName("id") val identifier: String,
    @SerializedName("id_local") val localTeamIdentifier: String,
    @SerializedName("id_visitante") val visitorTeamIdentifier: String,
    @SerializedName("nombre_local") val unformattedLocalName: String,
    @SerializedName("imagen_local") val localImageUrl: String,
    @SerializedName("nombre_visitante") val unformattedVisitorName: String,
    @SerializedName("imagen_visitante") val visitorImageUrl: String,
    @SerializedName("fecha") val unformattedMatchDate: String,
    @SerializedName("competicion") val unformattedCompetitionName: String,
    @SerializedName("fase") val unformattedPhaseName: String,
    @SerializedName("grupo") val unformattedGroupName: String,
    @SerializedName("id_competicion") val competitionIdentifier: String,
    @SerializedName("id_fase") val phaseIdentifier: String,
    @SerializedName("id_grupo") val groupIdentifier: String,
    @SerializedName("nombre_estadio") val unformattedStadiumName: String,
    @SerializedName("direccion") val unformattedAddress: String,
    @SerializedName("ciudad") val unformattedCity: String,
    @SerializedName("provincia") val unformattedState: String,
    @SerializedName("codigo_postal") val unformattedPostalCode: String,
    @SerializedName("capacidad") val unformattedCapacity: String,
    @SerializedName("latitud") val unformattedLatitude: String,
    @SerializedName("longitud") val unformattedLongitude: String,
    @SerializedName("luz") val unformattedLight: String,
    @SerializedName("superficie") val unformattedSurface: String
) {

    // No method in this class assigns it, so it stays 0.0 until a caller sets it.
    var distance: Double = 0.0
    var isHeader: Boolean = false
    // Each of these caches is null until its getter first runs; after that the getter returns the
    // stored value and never reformats the raw property.
    private var formattedLocalName: String? = null
    private var formattedVisitorName: String? = null
    private var formattedMatchDate: String? = null
    private var formattedCompetitionName: String? = null
    private var formattedPhaseName: String? = null
    private var formattedGroupName: String? = null
    private var formattedStadiumName: String? = null
    private var formattedAddress: String? = null
    private var formattedCity: String? = null
    private var formattedState: String? = null
    private var formattedPostalCode: String? = null
    private var formattedCapacity: String? = null
    // Parsed coordinates are cached as Double, unlike the other caches, which hold display
    // strings.
    private var formattedLatitude: Double? = null
    private var formattedLongitude: Double? = null
    private var formattedLight: String? = null
    private var formattedSurface: String? = null

    // Header row: only the competition name is set
    constructor(name: String) : this("", "", "", "", "", "", "", "", name, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "") {
        // This is the only place in the class that sets the flag; rows decoded from JSON keep the
        // default false.
        isHeader = true
    }

    // Parses the raw date on every call without caching; SimpleDateFormat.parse throws
    // ParseException if the text does not fit the pattern, such as the empty date of a header row.
    fun datee(): Date {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("es", "ES"))
        return format.parse(unformattedMatchDate)
    }

    fun latitude(): Double {
        // A cached value short-circuits the parse, so the raw string is converted at most once per
        // instance.
        formattedLatitude?.let { return it }

        with(unformattedLatitude.replace(",", ".")) {
            formattedLatitude = this.toDouble()
            return formattedLatitude!!
        }
    }

    fun longitude(): Double {
        formattedLongitude?.let { return it }

        with(unformattedLongitude.replace(",", ".")) {
            formattedLongitude = this.toDouble()
            return formattedLongitude!!
        }
    }

    fun localName(): String {

        if (formattedLocalName != null) {
            return formattedLocalName!!
        }

        // The second replace undoes doubled spaces the first creates: "A,B" becomes "A, B", while
        // "A, B" first becomes "A,  B" and then returns to "A, B".
        val s = unformattedLocalName.replace(",", ", ").replace(",  ", ", ")
        formattedLocalName = s.htmlFormatted().capitalizeEachWord()
        return formattedLocalName ?: ""
    }

    fun visitorName(): String {

        if (formattedVisitorName != null) {
            return formattedVisitorName!!
        }

        val s = unformattedVisitorName.replace(",", ", ").replace(",  ", ", ")
        formattedVisitorName = s.htmlFormatted().capitalizeEachWord()
        return formattedVisitorName ?: ""
    }

    fun matchDate(): String {

        if (formattedMatchDate != null) {
            return formattedMatchDate!!
        }

        // Input must match this full pattern with seconds; a mismatch throws ParseException before
        // anything is cached.
        val format1 = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale("es", "ES"))
        val dateToFormat: Date = format1.parse(unformattedMatchDate)

        // The output drops year and seconds and keeps a space at each end, so day 7, month 3 at
        // 09:05:00 prints as " 07/03 09:05 ".
        val format2 = SimpleDateFormat(" dd/MM HH:mm ", Locale("es", "ES"))
        formattedMatchDate = format2.format(dateToFormat)
        return formattedMatchDate ?: ""
    }

    fun competitionName(): String {

        if (formattedCompetitionName != null) {
            return formattedCompetitionName!!
        }

        formattedCompetitionName = unformattedCompetitionName.htmlFormatted()
        return formattedCompetitionName ?: ""
    }

    private fun phaseName(): String {

        if (formattedPhaseName != null) {
            return formattedPhaseName!!
        }

        formattedPhaseName = unformattedPhaseName.htmlFormatted()
        return formattedPhaseName ?: ""
    }

    private fun groupName(): String {

        if (formattedGroupName != null) {
            return formattedGroupName!!
        }

        formattedGroupName = unformattedGroupName.htmlFormatted()
        return formattedGroupName ?: ""
    }

    // Joins the three parts with single spaces and does not skip empty ones, so an empty phase or
    // group still leaves its separating space in the result.
    fun fullCompetitionName(): String {
        return "${competitionName()} ${phaseName()} ${groupName()}"
    }

    fun stadiumName(): String {

        if (formattedStadiumName != null) {
            return formattedStadiumName!!
        }

        formattedStadiumName = unformattedStadiumName.htmlFormatted()
        return formattedStadiumName ?: Application.getInstance().getString(R.string.stadium_default_name)
    }

    fun address(): String {

        if (formattedAddress != null) {
            return formattedAddress!!
        }

        formattedAddress = unformattedAddress.htmlFormatted()
        return formattedAddress ?: ""
    }

    fun city(): String {

        if (formattedCity != null) {
            return formattedCity.toString()
        }

        formattedCity = unformattedCity.htmlFormatted()
        return formattedCity ?: ""
    }

    fun state(): String {

        if (formattedState != null) {
            return formattedState.toString()
        }

        formattedState = unformattedState.htmlFormatted()
        return formattedState ?: ""
    }

    fun postalCode(): String {

        if (formattedPostalCode != null) {
            return formattedPostalCode.toString()
        }

        formattedPostalCode = unformattedPostalCode.htmlFormatted()
        return formattedPostalCode ?: ""
    }

    // Capacity stays text; nothing here parses it as a number.
    fun capacity(): String {

        if (formattedCapacity != null) {
            return formattedCapacity.toString()
        }

        formattedCapacity = unformattedCapacity.htmlFormatted()
        return formattedCapacity ?: ""
    }


    fun light(): String {

        if (formattedLight != null) {
            return formattedLight.toString()
        }

        formattedLight = unformattedLight.htmlFormatted()
        return formattedLight ?: ""
    }


    // Like the other venue getters, passes the raw text through htmlFormatted once and serves the
    // cached result on later calls.
    fun surface(): String {

        if (formattedSurface != null) {
            return formattedSurface.toString()
        }

        formattedSurface = unformattedSurface.htmlFormatted()
        return formattedSurface ?: ""
    }

}
