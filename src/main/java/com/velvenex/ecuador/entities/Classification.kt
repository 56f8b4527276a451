/*
 * Holds one team's standings row as parsed by Gson, with every stat kept as a string. Display
 * helpers format the name and split the streak on first use, then cache the result in private
 * fields. The row is Parcelable so it can be passed between Android components; the parcel
 * constructor and writeToParcel must list the thirteen fields in the same order.
 */
package com.velvenex.ecuador.entities

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Classification(
    @SerializedName("id_equipo") val id: String,
    @SerializedName("nombre_equipo") val unformattedName: String,
    @SerializedName("url_escudo") val image: String,
    @SerializedName("posicion") val position: String?,
    @SerializedName("evolucion") val evolution: String?,
    @SerializedName("puntos") val points: String?,
    @SerializedName("jugados") val played: String?,
    @SerializedName("ganados") val won: String?,
    @SerializedName("empatados") val draw: String?,
    @SerializedName("perdidos") val lost: String?,
    @SerializedName("goles_a_favor") val scoredGoals: String?,
    @SerializedName("goles_en_contra") val concededGoals: String?,
    @SerializedName("racha") val streak: String?, // -1 derrota, 0 empate, 1 victoria
) : Parcelable {

    /**
     * These caches are declared in the body, so equals, hashCode and copy ignore them, and they
     * are not written to the parcel.
     */
    private var formattedName: String? = null
    private var streakMatches: List<String>? = null

    /**
     * Reads fields back in the order writeToParcel writes them; a null for id, name or image
     * becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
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
    }

    /**
     * With a null dest, nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(id)
        dest?.writeString(unformattedName)
        dest?.writeString(image)
        dest?.writeString(position)
        dest?.writeString(evolution)
        dest?.writeString(points)
        dest?.writeString(played)
        dest?.writeString(won)
        dest?.writeString(draw)
        dest?.writeString(lost)
        dest?.writeString(scoredGoals)
        dest?.writeString(concededGoals)
        dest?.writeString(streak)
    }

    companion object CREATOR : Parcelable.Creator<Classification> {
        override fun createFromParcel(parcel: Parcel): Classification {
            return Classification(parcel)
        }

        override fun newArray(size: Int): Array<Classification?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    fun name(): String {
        return formattedName ?: unformattedName
            .replace(",",", ")
            .replace(",  ",", ")
            .htmlFormatted()
            .capitalizeEachWord()
            .also { formattedName = it } ?: unformattedName
    }

    /**
     * Maps one streak entry to a dot drawable: "1" is won, "-1" is lost, and any other value,
     * including "0", is draw.
     */
    @DrawableRes
    fun background(matchStatus: String): Int {
        return when(matchStatus) {
            "1" -> R.drawable.won_spot
            "-1" -> R.drawable.lost_spot
            else -> R.drawable.draw_spot
        }
    }

    /**
     * Splits streak on commas once and caches the result, so "1,0,-1" gives ["1","0","-1"]. A null
     * streak gives an empty list, while an empty string gives one empty entry.
     */
    fun lastMatches() : List<String> {
        return streakMatches ?: streak?.split(",").let {
            it ?: emptyList()
        }.also { streakMatches = it }
    }
}
