/*
 * Robolectric tests for PlayerFragment. openFromScorers drives the UI through the right drawer's
 * selectors, the competition's fourth tab and a scorer row. loaded then waits until the player's
 * teams list has rows or its empty text shows. The tests read every text on the screen through
 * texts(), which also prints them, and check favourites through DatabaseRepository. freshState
 * resets the database and the cached competitions, and stores both help flags as true before any
 * activity starts.
 */
package com.velvenex.ecuador.modules.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment
import com.velvenex.ecuador.modules.main.MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The player screen, opened from the competition's scorers or from a favourite. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class PlayerTest {

    @Before
    fun freshState() {
        FootballDatabase.destroyInstance()
        RestRepository.getInstance().seasonCompetitions = null
        // commit() writes the flags at once, so they are already stored when AppLauncher.start
        // runs.
        getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("FavouritesFragmentHelpShowed", true).putBoolean("HomeFragmentHelpShowed", true).commit()
    }

    /** Serie A Nacional 2024 from the right drawer, its scorers tab, and the given scorer's "more info". */
    private fun openFromScorers(name: String): Pair<MainActivity, PlayerFragment> {
        val main = AppLauncher.start()
        AppLauncher.perform(main, "right")
        AppLauncher.perform(main, "click:competitionsRadioButton")
        AppLauncher.pick(main, R.id.seasonsSelectorItem, "2024")
        AppLauncher.pick(main, R.id.competitionsSelectorItem, "Serie A Nacional")
        AppLauncher.perform(main, "click:seeCompetitionButton")
        // Confirms the dialog that seeCompetitionButton opens; the competition fragment is only in
        // the container after that.
        AppLauncher.perform(main, "dialog:positive")
        val competition = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CompetitionsFragment
        // The selected tab alone does not give access to the page's views. instantiateItem with
        // the same index returns that page's fragment, so its list can be read.
        competition.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(3)!!.select()
        val pager = competition.requireView().findViewById<ViewPager>(R.id.competitionViewPager)
        val list = (pager.adapter!!.instantiateItem(pager, 3) as androidx.fragment.app.Fragment).requireView().findViewById<RecyclerView>(R.id.statsRecyclerView)
        // The scorer's row is not among the first rows, so the list must hold more than 6 items
        // before scrolling.
        AppLauncher.waitFor { (list.adapter?.itemCount ?: 0) > 6 }
        // RecyclerView only has child views for laid-out rows. Scrolling to position 6 brings the
        // wanted row into the children searched below.
        list.scrollToPosition(6)
        // Rows are matched by a text ending with the name, so a row text with something before the
        // name still counts.
        AppLauncher.waitFor { (0 until list.childCount).any { AppLauncher.texts(list.getChildAt(it)).any { t -> t.endsWith(name) } } }
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { AppLauncher.texts(it).any { t -> t.endsWith(name) } }
        row.findViewById<View>(R.id.morePlayerInfoView).performClick()
        return main to loaded(main)
    }

    private fun loaded(main: MainActivity): PlayerFragment {
        // Either branch ends the wait: rows in the teams list, or the no-teams text made visible.
        // This way a player without teams loads too.
        AppLauncher.waitFor { (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? PlayerFragment)?.view?.let { it.findViewById<RecyclerView>(R.id.playerTeamsRecyclerView).childCount > 0 || shown(it, R.id.noPlayerTeamsTextView) } == true }
        // Gives a further 500 ms to pending work, so the texts read next include what arrives
        // after the teams list.
        AppLauncher.settle(500)
        return main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as PlayerFragment
    }

    private fun shown(view: View, id: Int) = view.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Prints the texts as well, so a failing containsAll can be compared against what the screen
     * really showed.
     */
    private fun texts(fragment: PlayerFragment) = AppLauncher.texts(fragment.requireView()).also { println("== player: " + it.joinToString(" | ")) }

    /**
     * runBlocking lets the plain test method call players() and wait for its result; only the ids
     * are kept for comparison.
     */
    private fun favourites(main: MainActivity) = runBlocking { DatabaseRepository(main).players() }.map { it.id }

    @Test
    fun openFromTheScorersShowsNamePhotoCurrentTeamStatsPerCompetitionTeamsAndSanctions() {
        val (main, fragment) = openFromScorers("Anthony Tenorio Ayoví")
        assertEquals("Anthony Tenorio Ayoví 24", main.findViewById<TextView>(R.id.collapsingCenterTextView).text.toString())
        assertTrue(main.findViewById<ImageView>(R.id.collapsingCenterImageView).drawable != null)
        val texts = texts(fragment)
        // Two competitions: league (1 goal, 2 yellows, 1 double, 520 min in 6 games) and cup (180 min in 2).
        assertTrue(texts.containsAll(listOf("Serie A Nacional - Primera Etapa", "6", "520", "1", "2", "Copa Ecuador - Fase Final", "180")))
        // His only team is the current one; the sanction shortens "partido" to "p.".
        assertTrue(texts.containsAll(listOf("Equipo actual", "doble amonestación ante centauros de loja", "art. 53", "1 p. de suspensión")))
        // The team name is compared ignoring case, so either casing on screen passes.
        assertTrue(texts.any { it.equals("Tungurahua SC", true) })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.favouriteOrNotLottieAnimationView).visibility)
    }

    @Test
    fun changingTheSeasonShowsThatSeasonsFigures() {
        val (_, fragment) = openFromScorers("Anthony Tenorio Ayoví")
        // Opens the other-seasons list, then waits 800 ms for it to lay out before its rows are
        // searched.
        fragment.requireView().findViewById<View>(R.id.seasonsFloatingButton).performClick()
        AppLauncher.settle(800)
        val seasons = fragment.requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView)
        (0 until seasons.childCount).map { seasons.getChildAt(it) }.first { AppLauncher.texts(it) == listOf("2023") }.findViewById<View>(R.id.seasonsTextView).performClick()
        // The season's figures replace the earlier ones after the tap, so the test waits for one
        // of the new values to appear.
        AppLauncher.waitFor { texts(fragment).contains("397") }
        val texts = texts(fragment)
        assertTrue(texts.containsAll(listOf("Serie A Nacional - Etapa Única", "5", "397", "Sin sanciones en esta temporada.")))
        // Another season's team is not the current team.
        assertFalse(texts.contains("Equipo actual"))
        // Besides the current-team label, the cup row of the first season must be gone too.
        assertFalse(texts.contains("Copa Ecuador - Fase Final"))
    }

    @Test
    fun subscribeAndUnsubscribeTogglesTheFavourite() {
        // Registers a push token at StandInServer the way the app would, and stores the returned
        // id_push as PUSH_ID before the player screen opens.
        com.velvenex.ecuador.StandInServer.start()
        val body = FormBody.Builder().add("id_push", "").add("so", "android").add("token_firebase", "test-token").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(BuildConfig.SERVER_URL).post(body).build()).execute().body()!!.string()
        getPrefs(RuntimeEnvironment.getApplication()).edit().putString("PUSH_ID", JSONObject(answer).getString("id_push")).commit()
        val (main, _) = openFromScorers("Anthony Tenorio Ayoví")
        AppLauncher.perform(main, "click:favouriteOrNotLottieAnimationView")
        // Subscribing writes the player to the database after the click returns, so the test polls
        // until the favourites are exactly that one id.
        AppLauncher.waitFor { favourites(main) == listOf(1063L) }
        assertEquals(listOf(1063L), favourites(main))
        assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.subscribed_to_player)))
        // Closes the confirmation dialog, so the second click reaches the favourite toggle and the
        // next dialog read is the new one.
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.perform(main, "click:favouriteOrNotLottieAnimationView")
        AppLauncher.waitFor { favourites(main).isEmpty() }
        assertTrue(favourites(main).isEmpty())
        assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(main.getString(R.string.unsubscribed_to_player)))
    }

    /** A favourite player with no team this season, opened from the favourites' players tab. */
    @Test
    fun aPlayerWithNoStatsShowsThePlaceholders() {
        // The favourite is inserted before the activity starts, so the favourites screen lists it
        // when it opens.
        DatabaseRepository(RuntimeEnvironment.getApplication()).insert(FavouritePlayer(1103L, "Juan Minda Palacios", "delantero", "", ""))
        val main = AppLauncher.start()
        // Unlike the other rows, this menu row is counted from the start of the menu.
        AppLauncher.perform(main, "leftItem:3")
        AppLauncher.waitFor { main.findViewById<ViewPager>(R.id.favouritesViewPager) != null }
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        var list: RecyclerView? = null
        // list is a var captured by the lambda, so the wait can both test for the list and keep it
        // for the next line.
        AppLauncher.waitFor { list = findRows(main); list != null }
        list!!.getChildAt(0).findViewById<View>(R.id.moreInfoView).performClick()
        val fragment = loaded(main)
        val texts = texts(fragment)
        assertTrue(texts.containsAll(listOf("Sin estadísticas en esta temporada.", "Sin equipos en esta temporada.", "Sin sanciones en esta temporada.")))
        // With no stats, the stats list is hidden and only its placeholder text shows.
        assertFalse(shown(fragment.requireView(), R.id.playerStatsRecyclerView))
        assertEquals("Juan Minda Palacios 24", main.findViewById<TextView>(R.id.collapsingCenterTextView).text.toString())
    }

    /** The shown favourites page's list once it has a row. */
    private fun findRows(main: MainActivity): RecyclerView? {
        // The pager keeps more than one page as a child. Keeping only a shown list that already
        // holds the inserted player picks the players page and avoids a neighbouring page.
        val pager = main.findViewById<ViewPager>(R.id.favouritesViewPager)
        return (0 until pager.childCount).map { pager.getChildAt(it).findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView) }
            .firstOrNull { it != null && it.isShown && it.childCount > 0 && AppLauncher.texts(it).contains("Juan Minda Palacios") }
    }
}
