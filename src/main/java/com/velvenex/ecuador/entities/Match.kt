/*
 * Holds one match as read from JSON through Gson's serialized names, and lets it travel between
 * Android components as a Parcelable. The twenty constructor strings form the match's identity:
 * equals and hashCode cover only them. Preview, weather and season fields are set after
 * construction and travel only in the parcel. Team and competition names are cleaned on first
 * request and cached in private fields that are never parcelled, while the date stays as text and
 * is parsed on demand with the pattern yyyy-MM-dd HH:mm:ss in the default locale.
 */
package com.velvenex.ecuador.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The explicit equals and hashCode below replace the data-class versions but cover the same twenty
 * properties; copy() and the component functions still come from the data class.
 */
data class Match(
    @SerializedName("id") val identifier: String?,
    @SerializedName("id_estadio") val stadiumId: String?,
    @SerializedName("id_local") val localTeamId: String?,
    @SerializedName("posicion_local") val localPosition: String?,
    @SerializedName("nombre_local") val unformattedLocalName: String?,
    @SerializedName("url_escudo_local") val localShieldUrl: String?,
    @SerializedName("resultado_local") val localResult: String?,
    @SerializedName("id_visitante") val visitorTeamId: String?,
    @SerializedName("posicion_visitante") val visitorPosition: String?,
    @SerializedName("nombre_visitante") val unformattedVisitorName: String?,
    @SerializedName("url_escudo_visitante") val visitorShieldUrl: String?,
    @SerializedName("resultado_visitante") val visitorResult: String?,
    @SerializedName("estado_partido") val status: String?,
    @SerializedName("fecha") val date: String?,
    @SerializedName("acta_subida") val recordUploaded: String?,
    @SerializedName("jornada") var matchDay: String?,
    @SerializedName("nombre_competicion") var unformattedCompetitionName: String?,
    @SerializedName("id_grupo") val groupId: String?,
    @SerializedName("orden") val orden: String?,
    @SerializedName("ronda") val ronda: String?
) : Parcelable {

    /**
     * Caches for the formatted names; null means not yet computed or no source text. They are not
     * parcelled, so an unparcelled copy formats again on first use.
     */
    private var formattedLocalName: String? = null
    private var formattedVisitorName: String? = null
    private var formattedCompetitionName: String? = null

    /**
     * Declared outside the constructor, so these are absent from equals, hashCode and copy(); only
     * the parcel carries them.
     */
    var preview: MatchPreview? = null
    var weatherIcon: Int? = null
    var weatherDescription: String? = null
    var seasonId: String? = null

    /**
     * Must read in exactly the order writeToParcel writes: twenty strings, then preview, icon,
     * description and season.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
        preview = parcel.readParcelable(MatchPreview::class.java.classLoader)
        // writeToParcel stores a missing icon as -1, so this reads back an Int in every case, -1
        // for that one.
        weatherIcon = parcel.readInt()
        weatherDescription = parcel.readString()
        seasonId = parcel.readString()
    }

    /**
     * Only the exact text "1" counts; null or any other value gives false.
     */
    fun isRecordUploaded(): Boolean = recordUploaded == "1"
    /**
     * Adds a space after each comma, then collapses the doubled space this makes where one already
     * existed, so "A,B" and "A, B" both become "A, B" before the HTML and capitalisation helpers
     * run. The result is cached once computed.
     */
    fun localName(): String = formattedLocalName
        ?: run {
            formattedLocalName = unformattedLocalName?.replace(",", ", ")
                ?.replace(",  ", ", ")
                ?.htmlFormatted()
                ?.capitalizeEachWord()
            // When the source name is null nothing is cached, so every call returns "" and tries
            // again.
            return@run formattedLocalName ?: unformattedLocalName ?: ""
        }

    /**
     * Same cleaning and caching as localName, applied to the visitor name.
     */
    fun visitorName(): String = formattedVisitorName
        ?: run {
            formattedVisitorName = unformattedVisitorName?.replace(",", ", ")
                ?.replace(",  ", ", ")
                ?.htmlFormatted()
                ?.capitalizeEachWord()
            return@run formattedVisitorName ?: unformattedVisitorName ?: ""
        }

    /**
     * Same steps as localName. Because the cached value wins, a change to
     * unformattedCompetitionName made after the first call is not reflected here.
     */
    fun competitionName(): String = formattedCompetitionName
        ?: run {
            formattedCompetitionName = unformattedCompetitionName?.replace(",", ", ")
                ?.replace(",  ", ", ")
                ?.htmlFormatted()
                ?.capitalizeEachWord()
            return@run formattedCompetitionName ?: unformattedCompetitionName ?: ""
        }

    /**
     * Compares the calendar day and year of both dates in the default time zone; the hour plays no
     * part.
     */
    fun isSameDayAs(predictionDate: Date): Boolean {
        val pattern = "yyyy-MM-dd HH:mm:ss"
        val dateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        // parse throws ParseException on text it cannot read; the false branch below only covers a
        // null result.
        val matchDate = dateFormat.parse(date)
        matchDate?.let {
            val calendarA = Calendar.getInstance()
            val calendarB = Calendar.getInstance()
            calendarA.time = predictionDate
            calendarB.time = matchDate
            // Both checks are needed because day-of-year numbers repeat every year.
            return calendarA.get(Calendar.DAY_OF_YEAR) == calendarB.get(Calendar.DAY_OF_YEAR) &&
                    calendarA.get(Calendar.YEAR) == calendarB.get(Calendar.YEAR)
        } ?: return false
    }

    /**
     * Any exception, including one from a null or malformed date, yields null instead of
     * propagating.
     */
    fun matchDate(): Date? =
        try {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(date)
        } catch (executionException: Exception) {
            null
        }

    /**
     * isOficial picks a numeric day/month/year form; otherwise the month is spelled out in the
     * default locale.
     */
    fun formattedDate(isOficial: Boolean = false): String {
        val oldFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val pattern = if (isOficial) {
            "dd/MM/yyyy HH:mm"
        } else {
            "dd 'de' MMMM, HH:mm"
        }
        val newFormat = SimpleDateFormat(pattern, Locale.getDefault())
        // Checked before parsing because the catch below handles only ParseException.
        if (date == null) return Application.getInstance().getString(R.string.unknown_date)
        return try {
            // Removing "00:00" hides a midnight time, so in the spelled-out pattern the text ends
            // in ", " with no hour.
            newFormat.format(oldFormat.parse(date) as Date).replace("00:00", "")
        } catch (exception: ParseException) {
            // A null date or a ParseException falls back to the unknown-date text.
            Application.getInstance().getString(R.string.unknown_date)
        }
    }

    /**
     * Without a preview the hour counts as unknown.
     */
    fun isHourKnown(): Boolean = preview?.isHourKnown() ?: run { return false }

    /**
     * Writes in the order the Parcel constructor reads; adding a field means changing both places
     * in step. A null parcel writes nothing.
     */
    override fun writeToParcel(parcel: Parcel?, flags: Int) {
        parcel?.writeString(identifier)
        parcel?.writeString(stadiumId)
        parcel?.writeString(localTeamId)
        parcel?.writeString(localPosition)
        parcel?.writeString(unformattedLocalName)
        parcel?.writeString(localShieldUrl)
        parcel?.writeString(localResult)
        parcel?.writeString(visitorTeamId)
        parcel?.writeString(visitorPosition)
        parcel?.writeString(unformattedVisitorName)
        parcel?.writeString(visitorShieldUrl)
        parcel?.writeString(visitorResult)
        parcel?.writeString(status)
        parcel?.writeString(date)
        parcel?.writeString(recordUploaded)
        parcel?.writeString(matchDay)
        parcel?.writeString(unformattedCompetitionName)
        parcel?.writeString(groupId)
        parcel?.writeString(orden)
        parcel?.writeString(ronda)
        // A null preview is written as a null marker, and readParcelable on the reading side then
        // returns null.
        parcel?.writeParcelable(preview, 0)
        // A missing weather icon is written as -1
        parcel?.writeInt(weatherIcon ?: -1)
        parcel?.writeString(weatherDescription)
        parcel?.writeString(seasonId)
    }

    override fun describeContents(): Int = 0

    /**
     * Checks identity first, then type, then each of the twenty constructor properties. The cached
     * names and post-construction fields play no part, so two matches that differ only in weather
     * or preview are equal.
     */
    override fun equals(other: Any?): Boolean = if (other === this) {
        true
    } else if (other !is Match) {
        false
    } else if (identifier != other.identifier
        || stadiumId != other.stadiumId
        || localTeamId != other.localTeamId
        || localPosition != other.localPosition
        || unformattedLocalName != other.unformattedLocalName
        || localShieldUrl != other.localShieldUrl
        || localResult != other.localResult
        || visitorTeamId != other.visitorTeamId
        || visitorPosition != other.visitorPosition
        || unformattedVisitorName != other.unformattedVisitorName
        || visitorShieldUrl != other.visitorShieldUrl
        || visitorResult != other.visitorResult
        || status != other.status
        || date != other.date
        || recordUploaded != other.recordUploaded
        || matchDay != other.matchDay
        || unformattedCompetitionName != other.unformattedCompetitionName
        || groupId != other.groupId
        || orden != other.orden
        || ronda != other.ronda
    ) {
        false
    } else {
        true
    }

    /**
     * Folds the same twenty properties as equals with a multiplier of 31, null counting as 0, so
     * equal matches get equal hashes. Since matchDay and unformattedCompetitionName are var,
     * changing them alters the hash of a match already stored in a hashed set.
     */
    override fun hashCode(): Int {
        var result = identifier?.hashCode() ?: 0
        result = 31 * result + (stadiumId?.hashCode() ?: 0)
        result = 31 * result + (localTeamId?.hashCode() ?: 0)
        result = 31 * result + (localPosition?.hashCode() ?: 0)
        result = 31 * result + (unformattedLocalName?.hashCode() ?: 0)
        result = 31 * result + (localShieldUrl?.hashCode() ?: 0)
        result = 31 * result + (localResult?.hashCode() ?: 0)
        result = 31 * result + (visitorTeamId?.hashCode() ?: 0)
        result = 31 * result + (visitorPosition?.hashCode() ?: 0)
        result = 31 * result + (unformattedVisitorName?.hashCode() ?: 0)
        result = 31 * result + (visitorShieldUrl?.hashCode() ?: 0)
        result = 31 * result + (visitorResult?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (date?.hashCode() ?: 0)
        result = 31 * result + (recordUploaded?.hashCode() ?: 0)
        result = 31 * result + (matchDay?.hashCode() ?: 0)
        result = 31 * result + (unformattedCompetitionName?.hashCode() ?: 0)
        result = 31 * result + (groupId?.hashCode() ?: 0)
        result = 31 * result + (orden?.hashCode() ?: 0)
        result = 31 * result + (ronda?.hashCode() ?: 0)
        return result
    }

    /**
     * Naming the companion CREATOR exposes it as the static field Android looks up to rebuild
     * Match objects from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<Match> {
        override fun createFromParcel(parcel: Parcel): Match {
            return Match(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<Match?> {
            return arrayOfNulls(size)
        }
    }
}
