/*
 * Robolectric tests of rules beneath the screens: favourite shortcuts in the Room database, season
 * selection in the REST repositories, messages for server error codes, model fallbacks, and how
 * server answers reach their callbacks. The database singleton is destroyed before each test.
 * RestRepository is a shared singleton, so the seasons and selectedSeason set in one test carry
 * over into later ones. Results that arrive later are polled: database reads with the local
 * waitFor, and callbacks with AppLauncher.waitFor, which idles the main looper.
 */
package com.velvenex.ecuador.helpers

import androidx.test.core.app.ApplicationProvider
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.Application
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.InitialDataResponse
import com.velvenex.ecuador.entities.IsquadYoutubeVideoResponse
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.entities.Video
import com.velvenex.ecuador.entities.Season
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.rest.NewDetailsCallback
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestBaseRepository
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.helpers.rest.endpoints.FootballApiEndpoint
import com.google.gson.Gson
import io.reactivex.Observable
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Destroying the singleton makes the next DatabaseRepository access build a new instance.
     */
    @Before
    fun freshDatabase() = FootballDatabase.destroyInstance()

    private fun competition(id: String) = Competition(id, "Liga $id", "Fútbol", "1", emptyList(), "1")

    private fun shortcut(groupId: Long, seasonId: String) =
            FavouriteShortcut(groupId, "Grupo $groupId", "10", "Fase", "100", "Liga", seasonId)

    /** Keeps what a call hands its callback: the answer or the failure. */
    private class Outcome<T> : RestApiCallback<T> {
        // Holds either a T or a Throwable; null means no answer has arrived yet, which is what
        // answering waits on.
        var result: Any? = null
        override fun onSuccess(response: T) { result = response }
        override fun onFailure(throwable: Throwable) { result = throwable }
    }

    /** Runs [call] while every football API request gets [answer] back, as from the server. */
    private fun <T> answering(answer: Any, outcome: Outcome<T>, call: () -> Unit) {
        val repository = RestRepository.getInstance()
        val server = repository.footballService
        // A dynamic proxy answers every FootballApiEndpoint method with Observable.just(answer),
        // whatever the method or its arguments, so answer must be what the method under test
        // expects.
        repository.footballService = Proxy.newProxyInstance(FootballApiEndpoint::class.java.classLoader, arrayOf(FootballApiEndpoint::class.java)) { _, _, _ -> Observable.just(answer) } as FootballApiEndpoint
        try {
            call()
            AppLauncher.waitFor { outcome.result != null }
        } finally {
            repository.footballService = server
        }
    }

    /**
     * Reads up to 101 times, 20 ms apart (about 2 s in all). If done never holds, it returns the
     * last value anyway, so the caller's assertion reports what was read.
     */
    private fun <T> waitFor(read: suspend () -> T, done: (T) -> Boolean): T = runBlocking {
        var value = read()
        repeat(100) {
            if (done(value)) return@runBlocking value
            Thread.sleep(20)
            value = read()
        }
        value
    }

    @Test
    fun favouritesDatabaseKeepsShortcutsAndDropsOtherSeasons() {
        // With index 1 selecting season 8, deleteIfSeason below removes group 1's shortcut (season
        // 7) and keeps group 2's.
        RestRepository.getInstance().seasons = listOf(Season("7", "2023-2024", "0"), Season("8", "2024-2025", "1"))
        RestRepository.getInstance().selectedSeason = 1
        val database = DatabaseRepository(app)
        database.insert(shortcut(1, "7"))
        database.insert(shortcut(2, "8"))
        assertEquals(2, waitFor({ database.shortcuts() }) { it.size == 2 }.size)
        assertEquals("Grupo 2", runBlocking { database.shortcut("2") }?.groupName)

        // The first call finds a row from another season and answers true; the second finds none
        // and answers false.
        assertTrue(runBlocking { database.deleteIfSeason() })
        assertEquals(listOf(2L), waitFor({ database.shortcuts() }) { it.size == 1 }.map { it.groupId })
        assertFalse(runBlocking { database.deleteIfSeason() })
    }

    @Test
    fun seasonSelectionPicksTheSelectedSeasonsCompetitions() {
        val repository = RestBaseRepository()
        repository.seasons = listOf(Season("7", "2023-2024", "0"), Season("8", "2024-2025", "1"))
        repository.seasonCompetitions = hashMapOf("7" to listOf(competition("a")), "8" to listOf(competition("b")))

        // Before any selection, activeSeasonId answers 7 while currentSeason answers 8, the season
        // flagged "1". An unknown id falls back to season 7's competitions.
        assertEquals("7", repository.activeSeasonId())
        assertEquals("8", repository.currentSeason()?.identifier)
        assertEquals("a", repository.competitions("unknown")?.single()?.identifier)
        assertEquals("b", repository.competitions("8")?.single()?.identifier)

        repository.seasonSelected("8")
        assertEquals("2024-2025", repository.activeSeason())
        assertEquals("b", repository.competition(null, "b")?.identifier)

        // An id that is not in seasons clears the active season, and no competitions are found for
        // it.
        repository.seasonSelected("99")
        assertNull(repository.activeSeasonId())
        assertNull(repository.competitions("99"))
    }

    @Test
    fun serverErrorCodesMapToTheirMessages() {
        // A known code formats its message with the extra argument; a null code falls back to the
        // generic competitions text.
        assertEquals(String.format(app.getString(R.string.err_201), "5"), ErrorHelper.competitionsError("201", "5"))
        assertEquals(app.getString(R.string.err_7), ErrorHelper.initialDataError("7"))
        assertEquals(app.getString(R.string.competitions_error), ErrorHelper.competitionsError(null, "5"))
    }

    @Test
    fun aMatchWithoutDateAndTeamStatsWithoutGroupFallBack() {
        // An empty JSON object has no date, so formattedDate answers the unknown_date string.
        assertEquals(app.getString(R.string.unknown_date), Gson().fromJson("{}", Match::class.java).formattedDate())

        // Stats without a group are gathered under the key "", so match days 1 and 2 end up in one
        // group of 2.
        val team = Gson().fromJson("""{"estadisticas": [{"jornada": 1}, {"jornada": 2}]}""", Team::class.java)
        assertEquals(listOf("" to 2), team.teamStats()?.map { it.first to it.second.size })
    }

    @Test
    fun serverAnswersReachTheirCallersWhole() {
        val article = Outcome<String>()
        // The nested paragraph inside the post-content div survives along with the direct one.
        NewDetailsCallback(article).onSuccess("""<div class="col-12 post-content"><p>Primer párrafo</p><div><p>Segundo</p></div></div>""")
        assertTrue((article.result as String).contains("Primer párrafo") && (article.result as String).contains("Segundo"))

        // The initial data's competitions are the active season's, wherever it stands in the list.
        val repository = RestRepository.getInstance()
        val initialData = Outcome<InitialDataResponse>()
        answering(Gson().fromJson("""{"status": "ok", "temporadas": [{"id": "8", "nombre": "2024", "activa": "1"}, {"id": "9", "nombre": "2025", "activa": "0"}], "competiciones": [{"id": "a"}]}""", InitialDataResponse::class.java), initialData) {
            repository.initialData(initialData)
        }
        assertEquals("a", repository.seasonCompetitions?.get("8")?.single()?.identifier)
        // Only the active season's entry is filled; season 9 gets no key at all.
        assertNull(repository.seasonCompetitions?.get("9"))

        repository.videos = listOf()
        val videos = Outcome<List<Video>>()
        // An answer with status "error" and code 221 reaches the callback as an Error, not as an
        // empty list.
        answering(IsquadYoutubeVideoResponse("error", "221", listOf()), videos) { repository.latestsVideos(videos) }
        assertTrue(videos.result is Error)
    }
}
