/*
 * Holds a team member parsed from JSON, with name, image, class and a raw player flag, and is a
 * Parcelable so it can be written to a Parcel and rebuilt. Name and class are cleaned and cached
 * on first read, while isPlayer() combines the raw flag with a local override.
 */
package com.velvenex.ecuador.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class TeamMember(
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") val unformattedName: String?,
    @SerializedName("imagen") val image: String?,
    @SerializedName("clase") val unformattedPlayerClass: String?,
    @SerializedName("es_jugador") val player: String?
) : Parcelable {
    /**
     * A null identifier from the parcel becomes "". The caches and the setPlayer override are not
     * parcelled, so a restored copy starts with the override at true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * Same caching as formattedPlayerClass: a non-null result is stored once, while a null one is
     * recomputed on every call.
     */
    private var formattedName: String? = null
        get() {
            field?.also {
                return field
            }

            return unformattedName?.replace(",", ", ")?.replace(",  ", ", ")
                ?.htmlFormatted()?.capitalizeEachWord().also {
                    field = it
                }
        }
    private var formattedPlayerClass: String? = null
        get() {
            field?.also {
                return field
            }

            return unformattedPlayerClass?.replace(",", ", ")?.replace(",  ", ", ")
                ?.htmlFormatted()?.capitalizeEachWord().also {
                    field = it
                }
        }
    /**
     * Local override that defaults to true; it is not a constructor property, so the data class
     * equals and hashCode ignore it.
     */
    private var isPlayer: Boolean = true

    fun setPlayer(isPlayer: Boolean) {
        this.isPlayer = isPlayer
    }

    /**
     * True only when the raw flag is exactly "1" and setPlayer(false) has not been called. Null or
     * any other value gives false.
     */
    fun isPlayer() = isPlayer && player == "1"

    fun name() = formattedName ?: unformattedName ?: ""

    fun playerClass() = formattedPlayerClass ?: unformattedPlayerClass ?: ""

    /**
     * Writes only the five constructor fields, in the order the Parcel constructor reads them
     * back.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(identifier)
        dest?.writeString(unformattedName)
        dest?.writeString(image)
        dest?.writeString(unformattedPlayerClass)
        dest?.writeString(player)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeamMember> {
        override fun createFromParcel(parcel: Parcel): TeamMember {
            return TeamMember(parcel)
        }

        override fun newArray(size: Int): Array<TeamMember?> {
            return arrayOfNulls(size)
        }
    }
}
