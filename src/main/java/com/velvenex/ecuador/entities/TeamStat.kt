/*
 * Holds one team's season figures from Gson-mapped JSON, each possibly null, and derives display
 * values from them. The plain accessors turn a missing number into 0, and the percentage methods
 * build on those accessors and guard against division by zero. isValid checks the raw values. The
 * Parcel constructor and writeToParcel must keep the same field order so the object can pass
 * between Android components.
 */
package com.velvenex.ecuador.entities

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TeamStat(@SerializedName("jornada") val unformattedMatchDay: Int?,
                    @SerializedName("posicion") val unformattedPosition: Int?,
                    @SerializedName("puntos") val unformattedPoints: Int?,
                    @SerializedName("jugados") val unformattedPlayed: Int?,
                    @SerializedName("ganados") val unformattedWon: Int?,
                    @SerializedName("perdidos") val unformattedLost: Int?,
                    @SerializedName("goles_a_favor") val unformattedScoredGoals: Int?,
                    @SerializedName("goles_en_contra") val unformattedConcededGoals: Int?,
                    @SerializedName("id_grupo") val groupId: String?) : Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. A missing value written as -1 comes back as
     * -1 rather than null, so after a round trip its accessor returns -1 and isValid() is false.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString())

    fun matchDay(): Int = unformattedMatchDay ?: 0

    fun position(): Int = unformattedPosition ?: 0

    fun points(): Int = unformattedPoints ?: 0

    fun played(): Int = unformattedPlayed ?: 0

    fun won(): Int = unformattedWon ?: 0

    fun lost(): Int = unformattedLost ?: 0

    fun scoredGoals(): Int = unformattedScoredGoals ?: 0

    fun concededGoals(): Int = unformattedConcededGoals ?: 0

    fun wonGamesPercent(): Float {
        return if (played() > 0) {
            (won().toFloat() / played().toFloat()) * 100f

        } else 0f
    }

    /**
     * Draws are derived, not stored: played 10, won 4 and lost 3 gives 3 draws, so 30%.
     */
    fun drawGamesPercent(): Float {
        return if (played() > 0) {
            (( played() - won() - lost()).toFloat() / played().toFloat()) * 100f

        } else 0f
    }

    fun lostGamesPercent(): Float {
        return if (played() > 0) {
            (lost().toFloat() / played().toFloat()) * 100f

        } else 0f
    }

    /**
     * With no goals either way it returns 50, as concededGoalsPercent does, so the two shares
     * still add up to 100; scored 6 and conceded 2 give 75 and 25.
     */
    fun scoredGoalsPercent(): Float {
        val totalGoals = scoredGoals() + concededGoals()

        return if (totalGoals > 0) {
            (scoredGoals().toFloat() / totalGoals.toFloat()) * 100f

        } else 50f
    }

    fun concededGoalsPercent(): Float {
        val totalGoals = scoredGoals() + concededGoals()

        return if (totalGoals > 0) {
            (concededGoals().toFloat() / totalGoals.toFloat()) * 100f

        } else 50f
    }

    // Every numeric stat must be present and non-negative
    fun isValid(): Boolean {
        // groupId is not part of the check.
        return listOf(
                unformattedMatchDay,
                unformattedPosition,
                unformattedPoints,
                unformattedPlayed,
                unformattedWon,
                unformattedLost,
                unformattedScoredGoals,
                unformattedConcededGoals)
                .all { it != null && it >= 0 }
    }

    // Missing values are written as -1
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(unformattedMatchDay ?: -1)
        dest?.writeInt(unformattedPosition ?: -1)
        dest?.writeInt(unformattedPoints ?: -1)
        dest?.writeInt(unformattedPlayed ?: -1)
        dest?.writeInt(unformattedWon ?: -1)
        dest?.writeInt(unformattedLost ?: -1)
        dest?.writeInt(unformattedScoredGoals ?: -1)
        dest?.writeInt(unformattedConcededGoals ?: -1)
        dest?.writeString(groupId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds it as the static creator field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<TeamStat> {

        override fun createFromParcel(parcel: Parcel): TeamStat = TeamStat(parcel)

        override fun newArray(size: Int): Array<TeamStat?> = arrayOfNulls(size)
    }
}
