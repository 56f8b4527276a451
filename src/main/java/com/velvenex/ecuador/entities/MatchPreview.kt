/*
 * Describes one match preview: stadium, teams, kickoff, referees and location. Gson maps its
 * fields from Spanish JSON keys, and it is passed between Android components as a Parcelable. The
 * stadium name is cleaned on first use and cached. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, so a new field goes into both at the same position.
 */
package com.velvenex.ecuador.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class MatchPreview(
        @SerializedName("id_estadio")
        val stadiumId: String?,
        @SerializedName("nombre_estadio")
        val unformattedName: String?,
        @SerializedName("codigo_aemet")
        val aemetCode: String?,
        @SerializedName("localidad")
        val city: String?,
        @SerializedName("id_local")
        val localTeamId: String?,
        @SerializedName("nombre_local")
        val localTeamName: String?,
        @SerializedName("id_visitante")
        val visitorTeamId: String?,
        @SerializedName("nombre_visitante")
        val visitorTeamName: String?,
        @SerializedName("estado_partido")
        val status: String,
        @SerializedName("fecha")
        val date: String?,
        @SerializedName("hora")
        val hour: String?,
        @SerializedName("arbitros")
        val referees: List<Referee>?,
        @SerializedName("longitud")
        val longitude: Double?,
        @SerializedName("latitud")
        val latitude: Double?,
        @SerializedName("google_maps")
        val googleMaps: String?,
        @SerializedName("url_imagen")
        val stadiumImageUrl: String?,
        @SerializedName("direccion")
        val unformattedAddress: String?,
        @SerializedName("provincia")
        val unformattedState: String?): Parcelable {

    /**
     * Cache for stadiumName(). It is declared in the body, so it is left out of equals, hashCode,
     * copy and the parcel, and is rebuilt after unparceling.
     */
    private var formattedName: String? = null

    /**
     * A null or empty hour counts as unknown, and so does "00:00:00", so a midnight kickoff also
     * reads as unknown.
     */
    fun isHourKnown(): Boolean =
        if (hour?.isEmpty() != false) false else hour != "00:00:00"

    fun stadiumName(): String {
        if (formattedName != null) {
            return formattedName!!
        }

        // Each comma gets a trailing space, then doubled spaces are collapsed: "A,B" becomes "A,
        // B", and "A, B" becomes "A,  B" and then "A, B".
        val name = (unformattedName ?: "")
                .replace(",", ", ")
                .replace(",  ", ", ")
                .htmlFormatted()
                .capitalizeEachWord()
        formattedName = name
        return name
    }

    fun referee(index: Int): Referee? {
        referees?.let {
            // Gives null when there is no referee list or the index is not below its size.
            return if (it.count() > index) it[index] else null
        } ?: run {
            return null
        }
    }

    /**
     * status is read with !!, so a parcel holding null there throws; writeToParcel writes the
     * non-null status field.
     */
    constructor(source: Parcel) : this(source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()!!,
            source.readString(),
            source.readString(),
            source.createTypedArray(Referee.CREATOR)?.toList(),
            source.readDouble(),
            source.readDouble(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString())

    companion object CREATOR : Parcelable.Creator<MatchPreview> {
        override fun createFromParcel(source: Parcel): MatchPreview = MatchPreview(source)
        override fun newArray(size: Int): Array<MatchPreview?> = arrayOfNulls(size)
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(stadiumId)
        dest?.writeString(unformattedName)
        dest?.writeString(aemetCode)
        dest?.writeString(city)
        dest?.writeString(localTeamId)
        dest?.writeString(localTeamName)
        dest?.writeString(visitorTeamId)
        dest?.writeString(visitorTeamName)
        dest?.writeString(status)
        dest?.writeString(date)
        dest?.writeString(hour)
        // A null list is written as an empty array, so after a round trip referees is an empty
        // list, not null.
        referees?.let { dest?.writeTypedArray(it.toTypedArray(), 0) } ?: run {dest?.writeTypedArray(arrayListOf<Referee>().toTypedArray(), 0)}
        // Missing coordinates are written as 0.0, so they come back as 0.0 rather than null.
        dest?.writeDouble(longitude ?: 0.0)
        dest?.writeDouble(latitude ?: 0.0)
        dest?.writeString(googleMaps)
        dest?.writeString(stadiumImageUrl)
        dest?.writeString(unformattedAddress)
        dest?.writeString(unformattedState)
    }
}
