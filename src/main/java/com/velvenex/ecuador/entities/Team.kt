/*
 * Team holds one team's data as parsed from JSON by Gson under the server's Spanish keys, and
 * formats it for display on request. Each display accessor builds its result from a raw field on
 * first use and keeps it in a private cache field, so later calls reuse it. Competitions, phases
 * and groups arrive as parallel comma-separated strings that are paired by position, and the
 * descriptions and competition lookups rely on those lists lining up index by index. Per-group
 * statistics are grouped by teamStats and turned into text by processStats, which must run before
 * groupDescription returns anything. The Parcelable code writes and reads only the raw fields, in
 * one fixed order, so a team rebuilt from a Parcel starts with empty caches.
 */
package com.velvenex.ecuador.entities

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.htmlFormatted

/**
 * Every constructor property is nullable because any key may be absent from the JSON; accessors
 * below supply fallbacks rather than callers checking each field.
 */
data class Team(
    @SerializedName("id")
    val identifier: String?,
    @SerializedName("nombre")
    val unformattedName: String?,
    @SerializedName("imagen")
    val image: String?,
    @SerializedName("direccion")
    val unformattedAddress: String?,
    @SerializedName("localidad")
    val unformattedCity: String?,
    @SerializedName("provincia")
    val unformattedState: String?,
    @SerializedName("telefono")
    val phone: String?,
    @SerializedName("camiseta_rgb")
    val unformattedShirtColors: String?,
    @SerializedName("pantalon_rgb")
    val unformattedPantsColors: String?,
    @SerializedName("medias_rgb")
    val unformattedSocksColors: String?,
    @SerializedName("estadio")
    val unformattedStadiumName: String?,
    @SerializedName("diaDeseado")
    val desiredDay: String?,
    @SerializedName("horaDeseada")
    val desiredHour: String?,
    @SerializedName("url_imagen_estadio")
    val stadiumImage: String?,
    @SerializedName("id_estadio")
    val stadiumIdentifier: String?,
    @SerializedName("longitud")
    val longitude: Double?,
    @SerializedName("latitud")
    val latitude: Double?,
    @SerializedName("plantilla")
    val crew: List<TeamMember>?,
    @SerializedName("competicion")
    val unformattedCompetitionsList: String?,
    @SerializedName("fase")
    val unformattedPhasesList: String?,
    @SerializedName("grupo")
    val unformattedGroupsList: String?,
    @SerializedName("competicion_ids")
    val unformattedCompetitionsIdList: String?,
    @SerializedName("fase_ids")
    val unformattedPhasesIdList: String?,
    @SerializedName("grupo_ids")
    val unformattedGroupsIdList: String?,
    @SerializedName("trayectoria")
    val teamMatches: List<Match>?,
    @SerializedName("estadisticas")
    val unformattedTeamStats: List<TeamStat>?,
    @SerializedName("tipo_camiseta")
    val unformattedShirtType: String?,
    @SerializedName("equipos_totales")
    val unformattedTotalTeams: String?,
    @SerializedName("temporadas")
    val unformattedSeasons: List<TeamPlayerSeason>?
) : Parcelable {

    // Cache fields live outside the primary constructor, so they take no part in equals, hashCode,
    // toString or copy, and a copied Team recomputes them; a null here means "not computed yet" or
    // "could not be computed", and both retry on the next call.
    private var teamStatsMap: MutableList<Pair<String, MutableList<TeamStat>>>? = null
    // Filled only by processStats; stays null until that runs.
    private var groupDescriptions: HashMap<String, String>? = null
    private var formattedTeamName: String? = null
    private var formattedTeamAddress: String? = null
    private var formattedTeamCity: String? = null
    private var formattedTeamState: String? = null
    private var formattedShirtColors: List<Int>? = null
    private var formattedPantsColors: List<Int>? = null
    private var formattedSocksColors: List<Int>? = null
    private var formattedStadiumName: String? = null
    private var formattedCompetitions: List<Pair<String, String>>? = null
    private var formattedPhases: List<Pair<String, String>>? = null
    private var formattedGroups: List<Pair<String, String>>? = null
    private var formattedTotalTeams: List<Pair<Int, String>>? = null
    private var formattedSeasons: List<TeamPlayerSeason>? = null

    // Reads must follow the exact order and types used in writeToParcel; any reordering on one
    // side shifts every later field.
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
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.createTypedArray(TeamMember)?.toList(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArray(Match)?.toList(),
        parcel.createTypedArray(TeamStat)?.toList(),
        parcel.readString(),
        parcel.readString(),
        parcel.createTypedArray(TeamPlayerSeason)?.toList()
    ) {
    }

    // Returns the cached name if present, otherwise formats the raw name and stores the result.
    fun teamName(): String {
        formattedTeamName?.let {
            return it
        }

        // The two replaces normalise comma spacing: "Quito,Centro" becomes "Quito, Centro", while
        // an existing "A, B" first becomes "A,  B" and the second replace collapses it back to "A,
        // B". If the raw name is null the cache is set to null and "" is returned, so the work
        // repeats on each call.
        return unformattedName?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord().also {
            formattedTeamName = it
        } ?: unformattedName ?: ""
    }

    fun address(): String {
        formattedTeamAddress?.let {
            return it
        }

        return unformattedAddress?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord().also {
            formattedTeamAddress = it
        } ?: unformattedAddress ?: ""
    }

    fun city(): String {
        formattedTeamCity?.let {
            return it
        }

        return unformattedCity?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord().also {
            formattedTeamCity = it
        } ?: unformattedCity ?: ""
    }

    fun state(): String {
        formattedTeamState?.let {
            return it
        }

        return unformattedState?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord().also {
            formattedTeamState = it
        } ?: unformattedState ?: ""
    }

    // Parses a slash-separated colour list such as "#FF0000/#FFFFFF/" into two colour ints; empty
    // pieces from leading, trailing or doubled slashes are skipped.
    fun shirtColors(): List<Int>? {
        formattedShirtColors?.let {
            return it
        }

        // Color.parseColor throws IllegalArgumentException on a piece it cannot parse, so the
        // exception leaves this method and nothing is cached; a null raw string yields null, which
        // is also not cached.
        unformattedShirtColors?.split("/")?.let { strings ->
            mutableListOf<Int>().also { list ->
                strings.forEach { s ->
                    if (s != "") list.add(Color.parseColor(s))
                }
            }
        }.also {
            formattedShirtColors = it
        }

        return formattedShirtColors
    }

    fun pantsColors(): List<Int>? {
        formattedPantsColors?.let {
            return it
        }

        unformattedPantsColors?.split("/")?.let { strings ->
            mutableListOf<Int>().also { list ->
                strings.forEach { s ->
                    if (s != "") list.add(Color.parseColor(s))
                }
            }
        }.also {
            formattedPantsColors = it
        }

        return formattedPantsColors
    }

    fun socksColors(): List<Int>? {
        formattedSocksColors?.let {
            return it
        }

        unformattedSocksColors?.split("/")?.let { strings ->
            mutableListOf<Int>().also { list ->
                strings.forEach { s ->
                    if (s != "") list.add(Color.parseColor(s))
                }
            }
        }.also {
            formattedSocksColors = it
        }

        return formattedSocksColors
    }

    // Unlike the other text accessors this one may return null, when the raw stadium name is null.
    fun stadiumName(): String? {
        formattedStadiumName?.let {
            return it
        }

        return unformattedStadiumName?.replace(",", ", ")?.replace(",  ", ", ")?.htmlFormatted()?.capitalizeEachWord().also {
            formattedStadiumName = it
        } ?: unformattedStadiumName
    }

    // Pairs each competition name with the id at the same index, e.g. "Liga A,Copa B" with "10,20"
    // gives [("Liga A","10"), ("Copa B","20")].
    fun competitions(): List<Pair<String, String>>? {
        formattedCompetitions?.let {
            return it
        }

        unformattedCompetitionsList?.split(",")?.also { strings ->
            unformattedCompetitionsIdList?.split(",")?.also { ids ->
                if (strings.count() == ids.count()) {
                    mutableListOf<Pair<String, String>>().also { list ->
                        for (i in 0..strings.lastIndex) {
                            list.add(strings[i].replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord() to ids[i])
                        }
                    }.also {
                        formattedCompetitions = it
                    }
                }
            }
        }

        return formattedCompetitions
    }

    // Rebuilds the comma-separated id string from the paired list; returns "" when competitions()
    // is null.
    fun formattedCompetitionsIdList(): String {
        mutableListOf<String>().also { list ->
            competitions()?.forEach { pair ->
                list.add(pair.second)
            }
        }.also {
            return it.joinToString(",")
        }
    }

    fun formattedCompetitionsList(): String {
        mutableListOf<String>().also { list ->
            competitions()?.forEach { pair ->
                list.add(pair.first)
            }
        }.also {
            return it.joinToString(",")
        }
    }

    // Same pairing rule as competitions(), applied to phase names and phase ids.
    fun phases(): List<Pair<String, String>>? {
        formattedPhases?.let {
            return it
        }

        unformattedPhasesList?.split(",")?.also { strings ->
            unformattedPhasesIdList?.split(",")?.also { ids ->
                if (strings.count() == ids.count()) {
                    mutableListOf<Pair<String, String>>().also { list ->
                        for (i in 0..strings.lastIndex) {
                            list.add(strings[i].replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord() to ids[i])
                        }
                    }.also {
                        formattedPhases = it
                    }
                }
            }
        }

        return formattedPhases
    }

    fun formattedPhasesIdList(): String {
        mutableListOf<String>().also { list ->
            phases()?.forEach { pair ->
                list.add(pair.second)
            }
        }.also {
            return it.joinToString(",")
        }
    }

    fun formattedPhasesList(): String {
        mutableListOf<String>().also { list ->
            phases()?.forEach { pair ->
                list.add(pair.first)
            }
        }.also {
            return it.joinToString(",")
        }
    }

    // Same pairing rule as competitions(), applied to group names and group ids; the group ids are
    // also the keys used by totalTeams, teamStats and competitionName.
    fun groups(): List<Pair<String, String>>? {
        formattedGroups?.let {
            return it
        }

        unformattedGroupsList?.split(",")?.also { strings ->
            unformattedGroupsIdList?.split(",")?.also { ids ->
                if (strings.count() == ids.count()) {
                    mutableListOf<Pair<String, String>>().also { list ->
                        for (i in 0..strings.lastIndex) {
                            list.add(strings[i].replace(",", ", ").replace(",  ", ", ").htmlFormatted().capitalizeEachWord() to ids[i])
                        }
                    }.also {
                        formattedGroups = it
                    }
                }
            }
        }

        return formattedGroups
    }

    fun formattedGroupsIdList(): String {
        mutableListOf<String>().also { list ->
            groups()?.forEach { pair ->
                list.add(pair.second)
            }
        }.also {
            return it.joinToString(",")
        }
    }

    fun formattedGroupsList(): String {
        mutableListOf<String>().also { list ->
            groups()?.forEach { pair ->
                list.add(pair.first)
            }
        }.also {
            return it.joinToString(",")
        }
    }

    // Team counts are listed in the same order as the group ids
    private fun totalTeams(): List<Pair<Int, String>>? {
        formattedTotalTeams?.let {
            return it
        }

        unformattedTotalTeams?.split(",")?.also { strings ->
            unformattedGroupsIdList?.split(",")?.also { list ->
                if (strings.count() == list.count()) {
                    mutableListOf<Pair<Int, String>>().also { newList ->
                        for (i in 0..strings.lastIndex) {
                            newList.add(strings[i].toInt() to list[i])
                        }
                    }.also {
                        formattedTotalTeams = it
                    }
                }
            }
        }

        return formattedTotalTeams
    }

    // Groups the raw stats by groupId while keeping the order in which each group first appears:
    // stats for g1, g2, g1 become [(g1,[s1,s3]), (g2,[s2])]. A null groupId is keyed as "".
    fun teamStats(): MutableList<Pair<String, MutableList<TeamStat>>>? {
        teamStatsMap?.let {
            return it
        }

        unformattedTeamStats?.also { stats ->
            teamStatsMap = mutableListOf()
            for (stat in stats) {
                if (teamStatsMap?.firstOrNull { it.first == (stat.groupId ?: "") } != null) {
                    teamStatsMap?.firstOrNull { it.first == (stat.groupId ?: "") }?.second?.add(stat)
                } else {
                    val ts = mutableListOf<TeamStat>()
                    ts.add(stat)
                    teamStatsMap?.add((stat.groupId ?: "") to ts)
                }
            }
        }

        return teamStatsMap
    }

    // Suspends while the repository is queried; a null identifier is looked up as -1, and a
    // non-numeric identifier makes toLong throw NumberFormatException.
    suspend fun isFavourite(): Boolean {
        return DatabaseRepository(Application.getInstance()).isNotifyingTeam((identifier ?: "-1").toLong())
    }

    // Null coordinates are written as 0.0 and null lists as empty arrays, so a team read back from
    // a Parcel has 0.0 and empty lists where the original had nulls.
    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(identifier)
        dest?.writeString(unformattedName)
        dest?.writeString(image)
        dest?.writeString(unformattedAddress)
        dest?.writeString(unformattedCity)
        dest?.writeString(unformattedState)
        dest?.writeString(phone)
        dest?.writeString(unformattedShirtColors)
        dest?.writeString(unformattedPantsColors)
        dest?.writeString(unformattedSocksColors)
        dest?.writeString(unformattedStadiumName)
        dest?.writeString(desiredDay)
        dest?.writeString(desiredHour)
        dest?.writeString(stadiumImage)
        dest?.writeString(stadiumIdentifier)
        dest?.writeDouble(longitude ?: 0.0)
        dest?.writeDouble(latitude ?: 0.0)
        dest?.writeTypedArray((crew ?: listOf()).toTypedArray(), 0)
        dest?.writeString(unformattedCompetitionsList)
        dest?.writeString(unformattedPhasesList)
        dest?.writeString(unformattedGroupsList)
        dest?.writeString(unformattedCompetitionsIdList)
        dest?.writeString(unformattedPhasesIdList)
        dest?.writeString(unformattedGroupsIdList)
        dest?.writeTypedArray((teamMatches ?: listOf()).toTypedArray(), 0)
        dest?.writeTypedArray((unformattedTeamStats ?: listOf()).toTypedArray(), 0)
        dest?.writeString(unformattedShirtType)
        dest?.writeString(unformattedTotalTeams)
        dest?.writeTypedArray((unformattedSeasons ?: listOf()).toTypedArray(), 0)
    }

    // Builds one line per competition, e.g. "· Liga A - Fase 1 - Grupo B", joined by newlines,
    // with no trailing newline.
    fun competitiNames(): String {
        competitions() ?: return Application.getInstance().getString(R.string.unknown_competitions)
        phases() ?: return Application.getInstance().getString(R.string.unknown_competitions)
        groups() ?: return Application.getInstance().getString(R.string.unknown_competitions)

        // The three lists must have equal length because entries are matched by index; if any list
        // is missing or the lengths differ, the unknown-competitions string is returned.
        if (competitions()!!.size == phases()!!.size && competitions()!!.size == groups()!!.size) {
            var text = ""
            for (i in 0..competitions()!!.lastIndex) {
                text += "· ${competitions()!![i].first} - ${phases()!![i].first} - ${groups()!![i].first}"
                if (i != competitions()!!.lastIndex) text += "\n"
            }

            return text
        }

        return Application.getInstance().getString(R.string.unknown_competitions)
    }

    // Returns "Competition - Phase - Group" for the index whose group id equals groupId, or ""
    // when the lists are missing, differ in length or contain no such id.
    fun competitionName(groupId: String?): String {
        competitions() ?: return ""
        phases() ?: return  ""
        groups() ?: return  ""

        if (competitions()!!.size == phases()!!.size && competitions()!!.size == groups()!!.size) {
            for (i in 0..competitions()!!.lastIndex) {
                if (groups()!![i].second == groupId) {
                    return "${competitions()!![i].first} - ${phases()!![i].first} - ${groups()!![i].first}"
                }
            }
        }

        return ""
    }

    // Gives "day (hour)", a placeholder in place of the hour when only the day is known, or the
    // unknown-date string when the day is null.
    fun desiredDate(): String {
        desiredDay?.let {
            desiredHour?.let {
                return "$desiredDay ($desiredHour)"
            }

            return "$desiredDay (${Application.getInstance().getString(R.string.unknown_desired_hour)})"
        } ?: return Application.getInstance().getString(R.string.unknown_desired_date)
    }

    // Rebuilds groupDescriptions from scratch on every call; the last stat of each group is taken
    // as the team's current standing for that group.
    fun processStats() {
        teamStats()?.let { stats ->
            val context = Application.getInstance()
            groupDescriptions = HashMap()
            stats.forEach { groupStat ->
                val groupId = groupStat.first
                val groupStats = groupStat.second

                // Groups whose last stat is not valid get no description, so groupDescription
                // returns null for them.
                if (groupStats.size > 0 && groupStats.last().isValid()) {
                    val groupTeamPosition = groupStats.last().position()
                    // Starting values are chosen so the first valid stat replaces them: for
                    // positions 5, 3, 7 the best becomes 3 and the worst 7. If every stat held a
                    // position below 1, worst would stay 1.
                    var bestPosition = 9999
                    var worstPosition = 1
                    val groupWinPercent = groupStats.last().wonGamesPercent()
                    val numGroupGoals = groupStats.last().scoredGoals()
                    val numGroupConcededGoals = groupStats.last().concededGoals()

                    groupStats.forEach { stat ->
                        if (stat.isValid()) {
                            if (stat.position() > worstPosition) {
                                worstPosition = stat.position()
                            }

                            if (stat.position() < bestPosition) {
                                bestPosition = stat.position()
                            }
                        }
                    }

                    // The template receives eight string arguments in this order: name, current
                    // position, competition, best, worst, win percent, goals scored, goals
                    // conceded.
                    groupDescriptions?.put(
                        groupId,
                        String.format(
                            context.getString(R.string.team_stats_full_template),
                            teamName(),
                            groupTeamPosition.toString(),
                            competitionName(groupId),
                            bestPosition.toString(),
                            worstPosition.toString(),
                            "%.02f".format(groupWinPercent),
                            numGroupGoals.toString(),
                            numGroupConcededGoals.toString()
                        )
                    )
                }
            }
        }
    }

    // Returns null until processStats has run, and for any group that was skipped or unknown.
    fun groupDescription(groupId: String): String? {
        groupDescriptions?.let {
            return it[groupId]
        }

        return null
    }

    // Returns 0 when the group id is not found or the counts could not be paired with the group
    // ids.
    fun totalTeamsForGroup(groupId: String?): Int {
        totalTeams()?.firstOrNull { pair -> pair.second == groupId }?.let { pair ->
            return pair.first
        }

        return 0
    }

    // Sorts the seasons by name in descending order once and caches the sorted copy; the raw list
    // keeps its order.
    fun seasons(): List<TeamPlayerSeason>? {
        formattedSeasons?.let {
            return it
        }

        return unformattedSeasons?.sortedByDescending { it.name }?.also { seasons ->
            formattedSeasons = seasons
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    // Android finds this companion through the CREATOR name to rebuild Team objects, delegating to
    // the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<Team> {
        override fun createFromParcel(parcel: Parcel): Team {
            return Team(parcel)
        }

        override fun newArray(size: Int): Array<Team?> {
            return arrayOfNulls(size)
        }
    }
}
