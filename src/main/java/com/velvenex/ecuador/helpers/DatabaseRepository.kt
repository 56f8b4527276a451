/*
 * Wraps the FootballDatabase DAOs for five kinds of favourite: clubs, competitions, players,
 * shortcuts and teams. Reads are suspend functions that run the DAO query in a coroutine and hand
 * the result back through a local variable once that coroutine completes. Count queries become a
 * boolean that is true only for a count of exactly one. Writes block the calling thread.
 * deleteIfSeason combines these: it takes the active season from RestRepository, deletes shortcuts
 * and competitions of other seasons, and then clears teams, clubs and players.
 */
package com.velvenex.ecuador.helpers

import android.content.Context
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.rest.RestRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Every write method runs its work on Dispatchers.IO and returns when it is done, so a read made
 * right after it sees the write.
 */
class DatabaseRepository(context: Context) {
    /**
     * Every method in the class reaches its table through the DAOs of this one database object.
     */
    private val database = FootballDatabase.getInstance(context)

    fun deleteAll() {
        // The four tables are cleared one after another before this call returns.
        runBlocking(Dispatchers.IO) {
            database.clubsDao().deleteAll()
            database.playersDao().deleteAll()
            database.teamDao().deleteAll()
            database.competitionsDao().deleteAll()
        }
    }

    // Removes shortcuts and competitions of another season than the active one;
    // if any were removed, teams, clubs and players are cleared as well.
    suspend fun deleteIfSeason() : Boolean {
        // When there is no active season id, nothing is read or deleted and false is returned.
        val seasonId = RestRepository.getInstance().activeSeasonId() ?: return false

        // Example: with active season 5 and shortcuts of seasons 4 and 5, only the season-4
        // shortcut lands in this list and is deleted below.
        val seasonNumbersNotMatching = shortcuts().filter { it.seasonId != seasonId }
        val deleteShorcuts = seasonNumbersNotMatching.map {
            deleteShortcut(it)
        }

        val competitionNotMatching = competitions().filter { it.seasonId != seasonId }
        // map is used for its side effect, so the resulting list holds one Unit per deleted
        // competition and its size equals the number of mismatching rows.
        val deleteCompetitions = competitionNotMatching.map {
            deleteCompetition(it)
        }

        // The delete calls finish before they return, so this counts rows removed. Both lists are
        // mapped before this test, so shortcuts and
        // competitions are both processed.
        val isRemoved = deleteShorcuts.isNotEmpty() || deleteCompetitions.isNotEmpty()
        if (isRemoved) {
            // These three tables are emptied row by row through the entity delete overloads,
            // whatever season each row has. They are touched only when a shortcut or competition
            // was removed.
            teams().map { deleteTeam(it) }
            clubs().map { deleteClub(it) }
            players().map { deletePlayer(it) }
        }

        return isRemoved
    }

    /**
     * await suspends the caller until the async block has assigned the list, so the value returned
     * is the DAO's result, and an exception thrown by the query is rethrown here.
     */
    suspend fun clubs(): List<FavouriteClub> {
        var clubs: List<FavouriteClub> = listOf()
        GlobalScope.async {
            clubs = database.clubsDao().all()
        }.await()
        return clubs
    }

    fun insert(club: FavouriteClub) {
        runBlocking(Dispatchers.IO) {
            database.clubsDao().insert(club)
        }
    }

    /**
     * Each table has two delete overloads, one taking the id and one taking the entity. Both block
     * until the DAO call has finished.
     */
    fun deleteClub(identifier: Long) {
        runBlocking(Dispatchers.IO) {
            database.clubsDao().delete(identifier)
        }
    }

    fun deleteClub(club: FavouriteClub) {
        runBlocking(Dispatchers.IO) {
            database.clubsDao().delete(club)
        }
    }

    /**
     * True only for a count of exactly one, so zero rows and also two or more matching rows both
     * give false.
     */
    suspend fun isNotifyingClub(clubId: Long): Boolean {
        var count = 0
        GlobalScope.async {
            count = database.clubsDao().count(clubId)
        }.await()
        return count == 1
    }

    suspend fun competitions(): List<FavouriteCompetition> {
        var competitions: List<FavouriteCompetition> = listOf()
        GlobalScope.async {
            competitions = database.competitionsDao().all()
        }.await()
        return competitions
    }

    fun insert(competition: FavouriteCompetition) {
        runBlocking(Dispatchers.IO) {
            database.competitionsDao().insert(competition)
        }
    }

    /**
     * Applies the same exactly-one rule as isNotifyingClub, here to competitions matched by group
     * id.
     */
    suspend fun isNotifyingCompetition(groupId: Long): Boolean {
        var count = 0
        GlobalScope.async {
            count = database.competitionsDao().count(groupId)
        }.await()
        return count == 1
    }

    fun deleteCompetition(groupId: Long) {
        runBlocking(Dispatchers.IO) {
            database.competitionsDao().delete(groupId)
        }
    }

    fun deleteCompetition(competition: FavouriteCompetition) {
        runBlocking(Dispatchers.IO) {
            database.competitionsDao().delete(competition)
        }
    }

    suspend fun players(): List<FavouritePlayer> {
        var players: List<FavouritePlayer> = listOf()
        GlobalScope.async {
            players = database.playersDao().all()
        }.await()
        return players
    }

    fun insert(player: FavouritePlayer) {
        runBlocking(Dispatchers.IO) {
            database.playersDao().insert(player)
        }
    }

    fun deletePlayer(identifier: Long) {
        runBlocking(Dispatchers.IO) {
            database.playersDao().delete(identifier)
        }
    }

    /**
     * Example: if the DAO counts 0 or 2 rows for playerId, the comparison yields false and the
     * player counts as not notifying.
     */
    suspend fun isNotifyingPlayer(playerId: Long): Boolean {
        var count = 0
        GlobalScope.async {
            count = database.playersDao().count(playerId)
        }.await()
        return count == 1
    }

    fun deletePlayer(player: FavouritePlayer) {
        runBlocking(Dispatchers.IO) {
            database.playersDao().delete(player)
        }
    }

    /**
     * Unlike the other reads, this one uses withContext on Dispatchers.Default. withContext
     * suspends until its block ends, so the assignment is visible when the list is returned.
     */
    suspend fun shortcuts(): List<FavouriteShortcut> {
        var shortcuts: List<FavouriteShortcut> = listOf()
        withContext(Dispatchers.Default) {
            shortcuts = database.shortcutsDao().all()
        }

        return shortcuts
    }

    /**
     * groupId is a nullable String here, while isShortcut and deleteShortcut take a Long. The
     * value is passed to the DAO unchanged, and the result is null whenever the DAO returns null.
     */
    suspend fun shortcut(groupId: String?): FavouriteShortcut? {
        var shortcut: FavouriteShortcut? = null
        withContext(Dispatchers.Default) {
            shortcut = database.shortcutsDao().shortcut(groupId)
        }

        return shortcut
    }

    /**
     * Applies the same exactly-one rule: a count of zero or of more than one gives false.
     */
    suspend fun isShortcut(groupId: Long): Boolean {
        var count = 0
        GlobalScope.async {
            count = database.shortcutsDao().count(groupId)
        }.await()
        return count == 1
    }

    fun insert(shortcut: FavouriteShortcut) {
        runBlocking(Dispatchers.IO) {
            database.shortcutsDao().insert(shortcut)
        }
    }

    fun deleteShortcut(groupId: Long) {
        runBlocking(Dispatchers.IO) {
            database.shortcutsDao().delete(groupId)
        }
    }

    fun deleteShortcut(shortcut: FavouriteShortcut) {
        runBlocking(Dispatchers.IO) {
            database.shortcutsDao().delete(shortcut)
        }
    }

    /**
     * deleteIfSeason calls this to collect every team row and then deletes them one at a time.
     */
    suspend fun teams(): List<FavouriteTeam> {
        var teams: List<FavouriteTeam> = listOf()
        GlobalScope.async {
            teams = database.teamDao().all()
        }.await()
        return teams
    }

    fun insert(team: FavouriteTeam) {
        runBlocking(Dispatchers.IO) {
            database.teamDao().insert(team)
        }
    }

    fun deleteTeam(identifier: Long) {
        runBlocking(Dispatchers.IO) {
            database.teamDao().delete(identifier)
        }
    }

    fun deleteTeam(team: FavouriteTeam) {
        runBlocking(Dispatchers.IO) {
            database.teamDao().delete(team)
        }
    }

    /**
     * Applies the same exactly-one rule as the other notifying checks, here keyed by teamId.
     */
    suspend fun isNotifyingTeam(teamId: Long): Boolean {
        var count = 0
        GlobalScope.async {
            count = database.teamDao().count(teamId)
        }.await()
        return count == 1
    }
}
