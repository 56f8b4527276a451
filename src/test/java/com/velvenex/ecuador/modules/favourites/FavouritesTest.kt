/*
 * Drives the favourites screen under Robolectric: searching and subscribing to teams, clubs,
 * players and competition groups, removing a favourite, and managing shortcuts from the drawer.
 * Most tests first call registerPush(), which posts to the server and stores the returned id under
 * "PUSH_ID"; one test removes it to reach the notifications error. openFavourites opens the screen
 * from the left menu on a tab, page() finds that tab's FavouriteEntityFragment, and searchAndTap
 * runs a search and taps the first hit. Results are checked both in the database through
 * DatabaseRepository, read with runBlocking, and in the lists on screen.
 */
package com.velvenex.ecuador.modules.favourites

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.main.MainActivity
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The qualifiers fix Spanish resources and a 411x891 dp screen, so the searched names and labels
 * match the Spanish data.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class FavouritesTest {

    @Before
    fun freshState() {
        // A new database instance per test, so subscriptions from an earlier test never count in
        // isEmpty or single checks.
        FootballDatabase.destroyInstance()
        RestRepository.getInstance().seasonCompetitions = null
        // Marks both help flags as already shown; commit() writes them synchronously, before the
        // activity reads them.
        getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("FavouritesFragmentHelpShowed", true).putBoolean("HomeFragmentHelpShowed", true).commit()
    }

    /** What the settings screen does on registering for push: the server's push id in "PUSH_ID". */
    private fun registerPush() {
        // The server is started before the request is sent to SERVER_URL.
        com.velvenex.ecuador.StandInServer.start()
        // The form sends an empty id_push, and the id_push in the JSON answer is the one stored.
        val body = FormBody.Builder().add("id_push", "").add("so", "android").add("token_firebase", "test-token").build()
        // execute() blocks the test thread until the answer arrives; the !! fails the test if the
        // answer has no body.
        val answer = OkHttpClient().newCall(Request.Builder().url(BuildConfig.SERVER_URL).post(body).build()).execute().body()!!.string()
        // getString throws if the answer lacks id_push, so a bad registration fails here.
        getPrefs(RuntimeEnvironment.getApplication()).edit().putString("PUSH_ID", JSONObject(answer).getString("id_push")).commit()
    }

    /**
     * Throws if no dialog has been shown yet.
     */
    private fun dialogTexts() = AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** The favourites screen from the left menu's "Favoritos" row, on the given tab. */
    private fun openFavourites(tab: Int = 0): MainActivity {
        val main = AppLauncher.start()
        AppLauncher.perform(main, "leftItem:3")
        // Polls until the favourites fragment's pager has been inflated.
        AppLauncher.waitFor { main.findViewById<ViewPager>(R.id.favouritesViewPager) != null }
        // As the tests use them, tab 0 is teams, 1 clubs, 2 players and 3 competitions.
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(tab)!!.select()
        AppLauncher.settle()
        return main
    }

    private fun page(main: MainActivity): View {
        val pager = main.findViewById<ViewPager>(R.id.favouritesViewPager)
        // Each tab page carries a one-based "entity" argument: pager item 0 has entity 1; first()
        // throws if that page does not exist yet.
        val fragment = (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as FavouritesFragment)
            .childFragmentManager.fragments.filterIsInstance<FavouriteEntityFragment>()
            .first { it.arguments!!.getInt("entity") == pager.currentItem + 1 }
        return fragment.requireView()
    }

    /**
     * Only rows currently laid out are read, so far rows of a long list are not seen.
     */
    private fun rowTexts(list: RecyclerView) = (0 until list.childCount).flatMap { AppLauncher.texts(list.getChildAt(it)) }

    /** Searches the given text and taps the first row found. */
    private fun searchAndTap(main: MainActivity, text: String) {
        // The add row on the current tab opens the search view.
        page(main).findViewById<View>(R.id.addNewEntityTextView).performClick()
        AppLauncher.settle()
        AppLauncher.perform(main, "text:searchEditText:$text")
        AppLauncher.perform(main, "click:searchImageView")
        val list = main.findViewById<RecyclerView>(R.id.searchRecyclerView)
        // Waits for the first search result before tapping it, which opens the subscribe dialog.
        AppLauncher.waitFor { list.childCount > 0 }
        list.getChildAt(0).performClick()
        AppLauncher.settle()
    }

    private fun subscribeToTeam(main: MainActivity, text: String) {
        searchAndTap(main, text)
        // The first positive confirms the subscription; the second, after the team reaches the
        // database, dismisses the follow-up dialog.
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).teams() }.isNotEmpty() }
        AppLauncher.perform(main, "dialog:positive")
    }

    @Test
    fun searchTeamsAndSubscribeToOne() {
        registerPush()
        val main = openFavourites()
        searchAndTap(main, "guayas")
        val found = rowTexts(main.findViewById(R.id.searchRecyclerView))
        // Matches ignore case, since names may be capitalised differently from the query.
        assertTrue(found.toString(), found.any { it.contains("guayas", true) })
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).teams() }.isNotEmpty() }
        // Only team 102 was stored, from the first hit for "guayas".
        assertEquals(listOf(102L), runBlocking { DatabaseRepository(main).teams() }.map { it.id })
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.perform(main, "click:closeSearchView")
        val list = page(main).findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView)
        AppLauncher.waitFor { list.childCount > 0 }
        assertTrue(rowTexts(list).any { it.contains("guayas", true) })
    }

    /** The clubs and players tabs search and subscribe the same way, each into its own table. */
    @Test
    fun searchClubsAndPlayersAndSubscribeToOneOfEach() {
        registerPush()
        val main = openFavourites(1)
        searchAndTap(main, "manta")
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).clubs() }.isNotEmpty() }
        // single() also checks that exactly one club was stored.
        assertTrue(runBlocking { DatabaseRepository(main).clubs() }.single().name.contains("manta", true))
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.perform(main, "click:closeSearchView")

        // Moves to the players tab, whose page then has its own add row.
        main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        AppLauncher.settle()
        searchAndTap(main, "pineida")
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).players() }.isNotEmpty() }
        // Player 1002 is stored in its own table, apart from the club.
        assertEquals(listOf(1002L), runBlocking { DatabaseRepository(main).players() }.map { it.id })
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.perform(main, "click:closeSearchView")
        val list = page(main).findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView)
        AppLauncher.waitFor { list.childCount > 0 }
        assertTrue(rowTexts(list).any { it.contains("pineida", true) })
    }

    @Test
    fun aShortSearchAsksForThreeLetters() {
        registerPush()
        val main = openFavourites()
        page(main).findViewById<View>(R.id.addNewEntityTextView).performClick()
        // "gu" has two letters, one short of the three needed, so the search only shows a toast.
        AppLauncher.perform(main, "text:searchEditText:gu")
        AppLauncher.perform(main, "click:searchImageView")
        assertEquals(main.getString(R.string.not_enough_characters_to_search), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anAlreadySubscribedTeamIsNotAskedAgainAndNoPushIdLeadsToSettings() {
        registerPush()
        val main = openFavourites()
        subscribeToTeam(main, "austral")
        // Searching the same team again gives the already-notifying dialog instead of a subscribe
        // one.
        searchAndTap(main, "austral")
        assertTrue(dialogTexts().contains(main.getString(R.string.already_notifying_team)))
        AppLauncher.perform(main, "dialog:positive")

        // With PUSH_ID gone, the add row opens the activate-notifications error instead of the
        // search.
        getPrefs(main).edit().remove("PUSH_ID").commit()
        AppLauncher.perform(main, "click:closeSearchView")
        page(main).findViewById<View>(R.id.addNewEntityTextView).performClick()
        AppLauncher.settle()
        assertTrue(dialogTexts().contains(ErrorHelper.activateNotificationsError))
    }

    @Test
    fun subscribeToACompetitionGroupThroughTheSelectorsWithAShortcut() {
        registerPush()
        val main = openFavourites(3)
        page(main).findViewById<View>(R.id.addNewEntityTextView).performClick()
        AppLauncher.settle()
        // Pressing subscribe with nothing picked shows the select-first toast.
        AppLauncher.perform(main, "click:subscribeToCompetitionTextView")
        assertEquals(main.getString(R.string.select_first_c_p_g), ShadowToast.getTextOfLatestToast())

        // Picking only the competition is enough here for the subscribe press to ask for
        // confirmation.
        AppLauncher.pick(main, R.id.favouriteCompetitionsSelectorItem, "Serie A Nacional")
        AppLauncher.perform(main, "click:subscribeToCompetitionTextView")
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).competitions() }.isNotEmpty() }
        AppLauncher.settle()
        // After subscribing, a second dialog offers to add the group as a shortcut too.
        assertTrue(dialogTexts().contains(main.getString(R.string.add_to_shortcuts_too)))
        AppLauncher.perform(main, "dialog:positive")
        // Accepting the shortcut stores group 501 in both the competitions and shortcuts tables.
        assertEquals(listOf(501L), runBlocking { DatabaseRepository(main).competitions() }.map { it.groupId })
        assertEquals(listOf(501L), runBlocking { DatabaseRepository(main).shortcuts() }.map { it.groupId })
    }

    @Test
    fun removeAFavouriteTeam() {
        registerPush()
        val main = openFavourites()
        subscribeToTeam(main, "austral")
        AppLauncher.perform(main, "click:closeSearchView")
        val list = page(main).findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView)
        AppLauncher.waitFor { list.childCount > 0 }
        // Tapping the row expands it, which shows its delete button.
        list.getChildAt(0).findViewById<View>(R.id.favouriteEntityContainerView).performClick()
        AppLauncher.settle()
        list.getChildAt(0).findViewById<View>(R.id.deleteView).performClick()
        // Waits for the delete to reach the database before dismissing its dialog.
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).teams() }.isEmpty() }
        AppLauncher.perform(main, "dialog:positive")
        assertTrue(runBlocking { DatabaseRepository(main).teams() }.isEmpty())
        // With the last team gone, the page shows the no-teams text.
        assertEquals(main.getString(R.string.no_favourite_teams_still), page(main).findViewById<TextView>(R.id.noEntitiesTextView).text.toString())
        assertEquals(View.VISIBLE, page(main).findViewById<TextView>(R.id.noEntitiesTextView).visibility)
    }

    @Test
    fun manageShortcutsListsExpandsAndDeletes() {
        // No push registration here, since shortcuts are added from the right drawer rather than
        // the favourites screen.
        val main = AppLauncher.start()
        AppLauncher.perform(main, "right")
        AppLauncher.perform(main, "click:competitionsRadioButton")
        AppLauncher.pick(main, R.id.seasonsSelectorItem, "2023")
        AppLauncher.pick(main, R.id.competitionsSelectorItem, "Serie A Nacional")
        AppLauncher.perform(main, "click:addToShortcutsTextView")
        AppLauncher.perform(main, "dialog:positive")
        // Polls the activity's shortcuts adapter until the new shortcut is listed.
        AppLauncher.waitFor { main.shortcutsAdapter.shortcuts.isNotEmpty() }

        AppLauncher.perform(main, "click:manageShortcutsButton")
        val list = main.findViewById<RecyclerView>(R.id.manageShortcutsRecyclerView)
        AppLauncher.waitFor { list.childCount > 0 }
        assertTrue(rowTexts(list).toString(), rowTexts(list).any { it.contains("Serie A Nacional", true) })
        list.getChildAt(0).findViewById<View>(R.id.favouriteEntityContainerView).performClick()
        AppLauncher.settle()
        // The first tap on a row expands it before delete is pressed.
        assertTrue(list.getChildAt(0).findViewById<ExpandableLayout>(R.id.expandedView).isExpanded)
        list.getChildAt(0).findViewById<View>(R.id.deleteView).performClick()
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).shortcuts() }.isEmpty() }
        // Once the shortcut is deleted, the list is replaced by the empty state.
        AppLauncher.waitFor { main.findViewById<View>(R.id.emptyStateContainerView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyStateContainerView).visibility)
    }
}
