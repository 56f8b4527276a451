/*
 * Referee entry with a nullable raw type and name, read by Gson and also Parcelable so it can pass
 * between Android components. name() and type() format lazily and cache; only the two raw strings
 * go into a parcel, so the caches are rebuilt after unparceling.
 */
package com.velvenex.ecuador.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

data class Referee(
    @SerializedName("tipo")
    val unformattedType: String?,
    @SerializedName("arbitro")
    val unformattedName: String?
) : Parcelable {

    private var formattedName: String? = null
    private var formattedType: String? = null

    /**
     * Reads in the order writeToParcel writes, type then name; changing either side alone would
     * swap the two fields.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString()) {
    }

    /**
     * A null raw name makes the chain null, so the cache stays null, "" is returned, and the check
     * reruns on every call.
     */
    fun name(): String = formattedName ?: run {
        unformattedName
            ?.replace(",", ", ")
            ?.replace(",  ", ", ")
            ?.htmlFormatted()
            ?.let { capitalizeEachWord(it) }
            .also { formattedName = it } ?: (unformattedName ?: "")
    }

    /**
     * Same steps as name(), applied to the type string, with "" returned for a null type.
     */
    fun type(): String = formattedType ?: run {
        unformattedType
            ?.replace(",", ", ")
            ?.replace(",  ", ", ")
            ?.htmlFormatted()
            ?.let { capitalizeEachWord(it) }
            .also { formattedType = it } ?: (unformattedType ?: "")
    }

    /**
     * With a null dest nothing is written.
     */
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(unformattedType)
        dest?.writeString(unformattedName)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android finds it as the static creator field; newArray returns slots filled
     * with nulls.
     */
    companion object CREATOR : Parcelable.Creator<Referee> {
        override fun createFromParcel(parcel: Parcel): Referee = Referee(parcel)
        override fun newArray(size: Int): Array<Referee?> = arrayOfNulls(size)
    }
}
