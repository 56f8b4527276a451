/*
 * Holds an identifier and a name parsed from JSON, and is a Parcelable so it can be written to a
 * Parcel and rebuilt.
 */
package com.velvenex.ecuador.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TeamPlayerSeason(@SerializedName("id") val identifier: String, @SerializedName("nombre") val name: String) :
    Parcelable {
    /**
     * Reads the identifier, then the name, matching writeToParcel; a null from the parcel becomes
     * "", so both fields stay non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(identifier)
        dest?.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TeamPlayerSeason> {
        override fun createFromParcel(parcel: Parcel): TeamPlayerSeason {
            return TeamPlayerSeason(parcel)
        }

        override fun newArray(size: Int): Array<TeamPlayerSeason?> {
            return arrayOfNulls(size)
        }
    }
}
