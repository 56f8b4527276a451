/*
 * Holds an in-memory cache of football data that other code fetches and stores here, and answers
 * lookups from that cache. Seasons and their competitions are resolved through the selected season
 * index. Competition, phase and group lookups each call the level above and then filter by
 * identifier, so every level inherits the same season fallback. Per-group results and statistics
 * are stored under group identifier and then under matchday number. Match results for a group can
 * only be added per matchday after insert with a CompetitionInformationResponse has created that
 * group's matchday map.
 */
package com.velvenex.ecuador.helpers.rest

import android.content.Context
import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.ISpotClientDataResponse
import com.velvenex.ecuador.entities.InitialDataResponse
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchDay
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.MatchRecord
import com.velvenex.ecuador.entities.Modality
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.PlayerDetails
import com.velvenex.ecuador.entities.Ronda
import com.velvenex.ecuador.entities.Sanction
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.entities.Season
import com.velvenex.ecuador.entities.Stadium
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.DatabaseRepository
import io.reactivex.disposables.Disposable

open class RestBaseRepository {

    var modalities : List<Modality>? = null
    var seasons : List<Season>? = null
    /**
     * Index of the selected season in seasons
     */
    var selectedSeason = 0
    /**
     * Keyed by season identifier, as read by competitions; it is not written in this class, so it
     * must be set before any competition, phase or group lookup can succeed.
     */
    var seasonCompetitions : HashMap<String, List<Competition>>? = null

    /**
     * Each of these fields holds one Rx subscription handle; this class never assigns or disposes
     * them itself.
     */
    var playerDisposable: Disposable? = null
    var teamDisposable: Disposable? = null
    var stadiumDisposable: Disposable? = null
    var matchRecordDisposable: Disposable? = null

    var resultsDisposable: Disposable? = null
    var crucesDisposable: Disposable? = null
    var classificationsDisposable: Disposable? = null

    var unsubscriptionDisposable: Disposable? = null

    var scorersDisposable: Disposable? = null
    var goalkeepersDisposable: Disposable? = null
    var calendarDisposable: Disposable? = null
    var admonitionsDisposable: Disposable? = null
    var sanctionsDisposable: Disposable? = null
    var fairPlayDisposable: Disposable? = null

    var initialDataDisposable: Disposable? = null
    var clientDataDisposable: Disposable? = null
    var directAdsDisposable: Disposable? = null
    var registerDisposable: Disposable? = null
    var unregisterDisposable: Disposable? = null
    var newsDisposable: Disposable? = null
    var iSquadLoginDisposable: Disposable? = null
    var addUserDisposable: Disposable? = null
    var notificationsDisposable: Disposable? = null
    var previewDisposable: Disposable? = null
    var weatherDisposable: Disposable? = null
    var playersSearchDisposable: Disposable? = null
    var teamsSearchDisposable: Disposable? = null
    var clubsSearchDisposable: Disposable? = null
    var subscriptionDisposable: Disposable? = null
    var wannaSeeDisposable: Disposable? = null
    var latestVideosDisposable: Disposable? = null
    var videosDisposable: Disposable? = null
    var groupsDisposable: Disposable? = null
    var phasesDisposable: Disposable? = null
    var competitionsDisposable: Disposable? = null
    var competitionInformationDisposable: Disposable? = null
    var newDetailsDisposable: Disposable? = null

    var initialDataResponse: InitialDataResponse? = null

    var iSpotClientData: ISpotClientDataResponse? = null

    /**
     * These three maps, keyed by group identifier, are filled only by insert with a
     * CompetitionInformationResponse and are read together by competitionInformation.
     */
    private var currentMatchDays = hashMapOf<String, Int?>()
    private var totalMatchDays = hashMapOf<String, Int?>()

    private var matchDayDates = hashMapOf<String, List<MatchDay>>()
    /**
     * Group identifier to matchday number to that matchday's matches; a group entry exists only
     * after insert with a CompetitionInformationResponse.
     */
    var matches = hashMapOf<String, HashMap<Int, List<Match>>?>()

    var cruces = hashMapOf<String, List<Ronda>?>()

    /**
     * Classifications, scorers, goalkeepers, admonitions and sanctions all use the same layout:
     * group identifier, then matchday number, then the list for that matchday.
     */
    var classifications = hashMapOf<String, HashMap<Int, List<Classification>>?>()

    /**
     * Group identifier to calendar rows, where each row holds the items of one run of equal
     * matchdays built by insertCalendar.
     */
    var calendars = hashMapOf<String, List<List<CalendarItem>>?>()

    var scorers = hashMapOf<String, HashMap<Int, List<Scorer>>?>()
    var goalkeepers = hashMapOf<String, HashMap<Int, List<Goalkeeper>>?>()
    var admonitions = hashMapOf<String, HashMap<Int, List<Admonition>>?>()
    var sanctions = hashMapOf<String, HashMap<Int, List<Sanction>>?>()
    var fairPlayTeams = hashMapOf<String, List<FairPlayTeam>>()

    var stadiums = hashMapOf<String, Stadium?>()

    /**
     * HashMap of Player Identifier with
     * HashMap of Season Identifier and PlayerDetails
     */
    var players = hashMapOf<String?, HashMap<String, PlayerDetails>?>()

    /**
     * Keyed by match identifier and overwritten on each insertRecord.
     */
    var matchRecords = hashMapOf<String?, MatchRecord?>()

    /**
     * HashMap of Team Identifier and
     * HashMap of Season Identifier and
     * Team
     */
    var teams = hashMapOf<String, HashMap<String, Team?>?>()

    fun seasonName(seasonId: String): String {
        // Returns an empty string when seasons is null or no season has that identifier.
        return seasons?.firstOrNull { it.identifier == seasonId }?.name ?: ""
    }

    fun activeSeason(): String? {
        // The size check also covers the case where seasonSelected was given an unknown identifier
        // and left the index equal to the list size.
        if (seasons == null || seasons!!.size <= selectedSeason) {
            return null
        }
        return seasons!![selectedSeason].name
    }

    fun activeSeasonId(): String? {
        if (seasons == null || seasons!!.size <= selectedSeason) {
            return null
        }
        return seasons!![selectedSeason].identifier
    }

    /**
     * Sets selectedSeason to the position of the first season with this identifier. With seasons
     * A, B and C, "B" gives 1; an unknown identifier runs the loop to the end and gives 3, so
     * activeSeason and activeSeasonId then return null. If seasons is null, the previous index is
     * kept.
     */
    fun seasonSelected(seasonId: String) {
        if (seasons == null) {
            return
        }
        // Set selected season index
        selectedSeason = 0
        for (s in seasons!!) {
            if (s.identifier == seasonId) {
                break
            }
            selectedSeason++
        }
    }

    fun currentSeason(): Season? {
        // Picks a season by its isActive flag, which is independent of selectedSeason, so the two
        // can differ.
        return seasons?.firstOrNull { it.isActive }
    }

    /**
     * An explicit season identifier is tried first, but if seasonCompetitions has no entry for it,
     * the active season's list is returned instead of null. For example, asking for a season that
     * was never loaded still yields the selected season's competitions.
     */
    fun competitions(seasonId: String? = null): List<Competition>? {
        // Use provided season id
        seasonId?.also {
            seasonCompetitions?.get(it)?.also {
                return it
            }
        }
        // Use default otherwise
        val id = activeSeasonId() ?: return null
        seasonCompetitions?.get(id)?.also {
            return it
        }
        return null
    }

    fun competition(seasonId: String? = null, competitionId: String): Competition? {
        return competitions(seasonId)?.firstOrNull{ it.identifier == competitionId }
    }

    /**
     * Builds "competition - phase - group" from the cached hierarchy, always resolving through the
     * active season because it passes null as the season. If any of the three levels is missing,
     * it uses the shortcut that DatabaseRepository returns for the group, and returns an empty
     * string when that is null too.
     */
    suspend fun fullName(context: Context, competitionId: String, phaseId: String, groupId: String) : String {
        // Handle standard cases
        competition(null, competitionId)?.also { c ->
            phase(null, competitionId, phaseId)?.also{ p ->
                group(null, competitionId, phaseId, groupId)?.also { g ->
                    return(c.name() + " - " + p.name() + " - " + g.name())
                }
            }

        }
        // Fall back to the stored shortcut
        val shortcut = DatabaseRepository(context).shortcut(groupId)
        shortcut?.also {
            return(it.competitionName + " - " + it.phaseName + " - " + it.groupName)
        }
        // Not found
        return ""
    }

    /**
     * Returns null if the competition is not found; phase, groups and group chain the same way, so
     * any missing level makes the whole lookup null.
     */
    fun phases(seasonId: String? = null, competitionId: String) : List<Phase>? {
        return competition(seasonId, competitionId)?.phases
    }

    fun phase(seasonId: String? = null, competitionId: String, phaseId: String): Phase? {
        return phases(seasonId, competitionId)?.firstOrNull { it.identifier == phaseId }
    }

    fun groups(seasonId: String? = null, competitionId: String, phaseId: String) : List<Group>? {
        return phase(seasonId, competitionId, phaseId)?.groups
    }

    fun group(seasonId: String? = null, competitionId: String, phaseId: String, groupId: String) : Group? {
        return groups(seasonId, competitionId, phaseId)?.firstOrNull{ it.identifier == groupId }
    }

    /**
     * Checks only the active season, or the fallback in competitions, because no season identifier
     * is passed.
     */
    fun groupIsKnown(competitionId: String, phaseId: String, groupId: String) : Boolean = group(competitionId = competitionId, phaseId = phaseId, groupId = groupId) != null

    /**
     * Returns null unless all four per-group maps have an entry. The matches list covers the
     * current matchday only, and it is null if clearResults has removed that matchday.
     */
    fun competitionInformation(groupId: String): CompetitionInformationResponse? {
        // Check if we have basic items
        if (!totalMatchDays.containsKey(groupId)) return null
        if (!matchDayDates.containsKey(groupId)) return null
        if (!currentMatchDays.containsKey(groupId)) return null
        if (!matches.containsKey(groupId)) return null

        return CompetitionInformationResponse().also {
            it.currentMatchDay = currentMatchDays[groupId]
            it.totalMatchDay = totalMatchDays[groupId]
            it.matchDays = matchDayDates[groupId]
            // currentMatchDays stores Int?, so a null current matchday looks up the null key and
            // yields no matches.
            it.matches = matches[groupId]?.get(currentMatchDays[groupId])
        }
    }

    /**
     * Stores competition information in memory
     * @param groupId group identifier
     * @param competitionInformation competition information
     */
    fun insert(groupId: String, competitionInformation: CompetitionInformationResponse) {
        // Insert basic items
        competitionInformation.totalMatchDay?.also {
            // Each field is stored only when it is non-null, so a partial response keeps whatever
            // values were cached earlier for the other fields.
            totalMatchDays[groupId] = it
        }
        competitionInformation.matchDays?.also {
            matchDayDates[groupId] = it
        }
        // Matches are stored only when both the matches and the current matchday are present. The
        // group's whole matchday map is then replaced by a single entry, so any other matchdays
        // cached for this group are dropped.
        competitionInformation.matches?.also { results ->
            competitionInformation.currentMatchDay?.also { currentMatchDay ->
                currentMatchDays[groupId] = currentMatchDay
                matches[groupId] = hashMapOf(
                        currentMatchDay to mutableListOf<Match>().also {
                            it.addAll(results)
                        }
                )
            }
        }
    }

    /**
     * Adds or replaces one matchday's results, but does nothing if the group has no matchday map
     * yet; insert with a CompetitionInformationResponse has to run first.
     */
    fun insert(groupId: String, results: List<Match>, matchDay: Int) {
        matches[groupId]?.also {
            it[matchDay] = mutableListOf<Match>().also { l -> l.addAll(results) }
            matches[groupId] = it
        }
    }

    /**
     * Sets the preview on the cached Match object in place. It does nothing if the group, the
     * matchday or a match with that identifier is not cached.
     */
    fun insert(groupId: String, preview: MatchPreview, matchDay: Int, matchId: String) {
        matches[groupId]?.also { groups ->
            groups[matchDay]?.also { matchDay ->
                matchDay.firstOrNull { item -> item?.identifier == matchId }?.also {
                    it.preview = preview
                }
            }
            matches[groupId] = groups
        }
    }

    /**
     * The pair's second value is stored as the weather icon and its first as the weather
     * description, both on the cached match with that identifier. A missing group, matchday or
     * match leaves the cache unchanged.
     */
    fun insert(groupId: String, pair: Pair<String, Int>, matchDay: Int, matchId: String) {
        matches[groupId]?.also { groups ->
            groups[matchDay]?.firstOrNull { m -> m?.identifier == matchId }?.also {
                it.weatherIcon = pair.second
            }
            groups[matchDay]?.firstOrNull { m -> m?.identifier == matchId }?.also {
                it.weatherDescription = pair.first
            }
            matches[groupId] = groups
        }
    }

    fun clearResults(groupId: String, matchDay: Int) {
        // Removes only that matchday's entry and keeps the group's map, so insert with a results
        // list can still add to it.
        matches[groupId]?.remove(matchDay)
    }

    /**
     * Replaces the group's rounds with a copy of the given list.
     */
    fun insert(groupId: String, results: List<Ronda>) {
        cruces[groupId] = mutableListOf<Ronda>().also {
            it.addAll(results)
        }
    }

    fun clearCruces(groupId: String) {
        cruces.remove(groupId)
    }

    /**
     * The first insert for a group creates its matchday map; later inserts add or overwrite only
     * that matchday. For example, inserting matchday 3 and then matchday 5 leaves both entries,
     * while inserting matchday 3 again replaces its list. The given list is stored as is, not
     * copied.
     */
    fun insertClassification(groupId: String, classifications: List<Classification>, matchDay: Int) {
        if (this.classifications[groupId] != null) {
            this.classifications[groupId]?.also {
                it[matchDay] = classifications
                this.classifications[groupId] = it
            }
        }
        else {
            this.classifications[groupId] = hashMapOf<Int, List<Classification>>().also {
                it[matchDay] = classifications
            }
        }
    }

    fun clearClassifications(groupId: String, matchDay: Int) {
        classifications[groupId]?.remove(matchDay)
    }

    /**
     * Splits the items into rows wherever the matchday differs from the previous item, so only
     * adjacent items are grouped. Matchdays 1, 1, 2 and 1 give the rows [1, 1], [2] and [1]. An
     * empty input stores an empty list, not null.
     */
    fun insertCalendar(groupId: String, calendars: List<CalendarItem>) {
        val result = mutableListOf<List<CalendarItem>>()
        var row = mutableListOf<CalendarItem>()
        for (i in 0..calendars.size-1) {
            if (i == 0) {
                // First row
                row.add(calendars[i])
            }
            else if (calendars[i].matchDay == calendars[i-1].matchDay) {
                // Same matchday
                row.add(calendars[i])
            }
            else {
                // Then, actual list -> save and create new list
                result.add(row)
                row = mutableListOf()
                row.add(calendars[i])
            }
        }
        // Saving last row
        if (row.isNotEmpty()) result.add(row)

        this.calendars[groupId] = result
    }

    fun clearCalendars(groupId: String) {
        calendars.remove(groupId)
    }

    /**
     * Same layout as insertClassification: creates the group's map on first use, otherwise sets or
     * replaces one matchday.
     */
    fun insertScorers(groupId: String, scorers: List<Scorer>, matchDay : Int) {
        if (this.scorers[groupId] != null) {
            this.scorers[groupId]?.also {
                it[matchDay] = scorers
                this.scorers[groupId] = it
            }
        }
        else {
            this.scorers[groupId] = hashMapOf<Int, List<Scorer>>().also {
                it[matchDay] = scorers
            }
        }
    }

    fun clearScorers(groupId: String, matchDay: Int) {
        scorers[groupId]?.remove(matchDay)
    }

    /**
     * Same per-group, per-matchday insert as insertScorers.
     */
    fun insertGoalkeepers(groupId: String, goalkeepers: List<Goalkeeper>, matchDay: Int) {
        if (this.goalkeepers[groupId] != null) {
            this.goalkeepers[groupId]?.also {
                it[matchDay] = goalkeepers
                this.goalkeepers[groupId] = it
            }
        }
        else {
            this.goalkeepers[groupId] = hashMapOf<Int, List<Goalkeeper>>().also {
                it[matchDay] = goalkeepers
            }
        }
    }

    fun clearGoalkeepers(groupId : String, matchDay: Int) {
        goalkeepers[groupId]?.remove(matchDay)
    }

    /**
     * Same per-group, per-matchday insert as insertScorers.
     */
    fun insertAdmonitions(groupId: String, admonitions: List<Admonition>, matchDay: Int) {
        if (this.admonitions[groupId] != null) {
            this.admonitions[groupId]?.also {
                it[matchDay] = admonitions
                this.admonitions[groupId] = it
            }
        }
        else {
            this.admonitions[groupId] = hashMapOf<Int, List<Admonition>>().also {
                it[matchDay] = admonitions
            }
        }
    }

    fun clearAdmonitions(groupId: String, matchDay: Int) {
        admonitions[groupId]?.remove(matchDay)
    }

    /**
     * Same per-group, per-matchday insert as insertScorers.
     */
    fun insertSanctions(groupId: String, sanctions: List<Sanction>, matchDay: Int) {
        if (this.sanctions[groupId] != null) {
            this.sanctions[groupId]?.also {
                it[matchDay] = sanctions
                this.sanctions[groupId] = it
            }
        }
        else {
            this.sanctions[groupId] = hashMapOf<Int, List<Sanction>>().also {
                it[matchDay] = sanctions
            }
        }
    }

    fun clearSanctions(groupId: String, matchDay: Int) {
        sanctions[groupId]?.remove(matchDay)
    }

    /**
     * Not split by matchday; each call replaces the group's whole list.
     */
    fun insertFairPlayTeams(groupId: String, teams: List<FairPlayTeam>) {
        fairPlayTeams[groupId] = teams
    }

    fun clearFairPlay(groupId: String) {
        fairPlayTeams.remove(groupId)
    }

    /**
     * Keeps one PlayerDetails per season for each player: a new player gets a new inner map, and
     * an existing one has that season's entry added or replaced.
     */
    fun insertPlayer(playerId: String, details: PlayerDetails, seasonId: String) {
        players[playerId]?.also {
            it[seasonId] = details
            players[playerId] = it
        } ?: run {
            players[playerId] = HashMap<String, PlayerDetails>().also {
                it[seasonId] = details
            }
        }
    }

    /**
     * Removes a single season's details and keeps the player's other seasons.
     */
    fun clearPlayer(playerId: String, seasonId: String) {
        players[playerId]?.remove(seasonId)
    }

    fun insertRecord(matchId: String, record: MatchRecord) {
        matchRecords[matchId] = record
    }

    /**
     * Mirrors insertPlayer, with the team's own identifier as the outer key and the season as the
     * inner key. A team whose identifier is null is stored under the empty-string key.
     */
    fun insertTeam(seasonId: String, team: Team) {
        teams[team.identifier]?.also {
            it[seasonId] = team
            teams[team.identifier ?: ""] = it
        } ?: run {
            teams[team.identifier ?: ""] = hashMapOf<String, Team?>().also {
                it[seasonId] = team
            }
        }
    }
}
