/*
 * Robolectric tests that drive the whole app through AppLauncher to the competition screen and
 * read each stats tab's visible texts, using answers from the server process that
 * AppLauncher.start brings up. Every test opens the same competition with open(), then selects
 * tabs by index: 3 scorers, 4 goalkeepers, 5 cards, 6 committee, 7 fair play. The page for each
 * tab is reached through the pager adapter. The error tests set the fragment's groupId to an
 * unknown id, check the dialog, and then set it back to 501 before pressing retry, so the retried
 * request uses the valid group.
 */
package com.velvenex.ecuador.modules.competitions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.competitions.stats.ScorersViewHolder
import com.velvenex.ecuador.modules.main.MainActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The competition screen's stats tabs: scorers, goalkeepers, cards, committee sanctions and fair play. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class CompetitionStatsTest {

    @Before
    fun freshState() {
        // Both are cleared so that open() does not start from an earlier test's stored favourites
        // or cached season competitions.
        FootballDatabase.destroyInstance()
        RestRepository.getInstance().seasonCompetitions = null
    }

    /** Opens Serie A Nacional from the right drawer, at its current match day (7), and closes the help. */
    private fun open(): Pair<MainActivity, CompetitionsFragment> {
        val main = AppLauncher.start()
        AppLauncher.perform(main, "right")
        AppLauncher.perform(main, "click:competitionsRadioButton")
        AppLauncher.pick(main, R.id.seasonsSelectorItem, "2024")
        AppLauncher.pick(main, R.id.competitionsSelectorItem, "Serie A Nacional")
        AppLauncher.perform(main, "click:seeCompetitionButton")
        // The longer settle lets the competition screen load before its help dialog is closed with
        // the positive button.
        AppLauncher.settle(2500)
        AppLauncher.perform(main, "dialog:positive")
        // The screen in fragmentContainer must be a CompetitionsFragment by now, or the cast fails
        // the test.
        return main to main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CompetitionsFragment
    }

    private fun tab(fragment: CompetitionsFragment, index: Int): List<String> {
        val tabs = fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout)
        // Selecting the tab moves the pager; instantiateItem is then used to reach the page
        // fragment for that index.
        tabs.getTabAt(index)!!.select()
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager)
        val page = pager.adapter!!.instantiateItem(pager, index) as androidx.fragment.app.Fragment
        // Also stops when a dialog shows, so the error tests return from here too; the settle that
        // follows lets the rest of the list bind.
        AppLauncher.waitFor { AppLauncher.texts(page.requireView()).isNotEmpty() || ShadowDialog.getLatestDialog()?.isShowing == true }
        AppLauncher.settle(500)
        val texts = AppLauncher.texts(page.requireView())
        println("== ${tabs.getTabAt(index)!!.text}: " + texts.joinToString(" | "))
        return texts
    }

    /** Unfolds the first row of a stats page and returns the page's texts. */
    private fun unfoldFirst(fragment: CompetitionsFragment, index: Int): List<String> {
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager)
        val page = (pager.adapter!!.instantiateItem(pager, index) as androidx.fragment.app.Fragment).requireView()
        // The row at adapter position 0 must already be bound, or the !! fails before the click.
        page.findViewById<RecyclerView>(R.id.statsRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.unfoldedContainerView1).performClick()
        AppLauncher.settle(1500)
        return AppLauncher.texts(page).also { println("== unfolded: " + it.joinToString(" | ")) }
    }

    @Test
    fun scorersOfTheMatchDayHighestFirstAndAPlayerOpensHisScreen() {
        val (main, fragment) = open()
        val texts = tab(fragment, 3)
        assertEquals("Goleadores", fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(3)!!.text)
        // The first two texts are the top row's ranked name followed by its figure.
        assertEquals(listOf("1. Walter Minda Caicedo", "4"), texts.take(2))
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager)
        val list = (pager.adapter!!.instantiateItem(pager, 3) as androidx.fragment.app.Fragment).requireView().findViewById<RecyclerView>(R.id.statsRecyclerView)
        (list.findViewHolderForAdapterPosition(0) as ScorersViewHolder).morePlayerInfoView.performClick()
        AppLauncher.settle(1000)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is com.velvenex.ecuador.modules.player.PlayerFragment)
    }

    @Test
    fun goalkeepersShowConcededGoalsMinutesAndCoefficient() {
        val (_, fragment) = open()
        val texts = tab(fragment, 4)
        assertEquals(listOf("1. Joao Ayoví Caicedo", "0.17"), texts.take(2))
        // containsAll checks the unfolded figures 540, 1 and 6 in any order, so their position in
        // the row is not tested.
        assertTrue(unfoldFirst(fragment, 4).containsAll(listOf("540", "1", "6")))
    }

    @Test
    fun cardsPerPlayer() {
        val (_, fragment) = open()
        val texts = tab(fragment, 5)
        assertEquals(listOf("1. Pervis Méndez Palacios", "4"), texts.take(2))
        // The card figures 4 and 0 are also checked only as a set.
        assertTrue(unfoldFirst(fragment, 5).containsAll(listOf("4", "0")))
    }

    @Test
    fun committeeSanctionsWithReasonArticleAndPunishmentAndTheirEmptyState() {
        val (main, fragment) = open()
        assertEquals("Comité", fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(6)!!.text)
        val texts = tab(fragment, 6)
        // Committee rows start with the player's name, without the rank prefix that the other tabs
        // show.
        assertEquals("Fidel Ayoví Montaño", texts[0])
        val unfolded = unfoldFirst(fragment, 6)
        // The row shortens the article ("art. 53" -> "art..53") and "partido" to "p.".
        assertTrue(unfolded.containsAll(listOf("doble amonestación ante tungurahua sc", "art..53", "1 p. de suspensión")))
        // Match day 1 had no sending off: the empty state shows.
        val picker = fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker)
        // Brings match day 1 into the picker so that its item view is laid out; only attached
        // children are searched below.
        picker.scrollToPosition(0)
        AppLauncher.settle(500)
        (0 until picker.childCount).map { picker.getChildAt(it) }.first { "Jornada 1" in AppLauncher.texts(it) }.findViewById<View>(R.id.containerView).performClick()
        // The longer settle lets match day 1's sanctions load before the tab is read again.
        AppLauncher.settle(2500)
        assertTrue(tab(fragment, 6).contains("Sin sanciones"))
        // Going to tab 0 and back checks that match day 1's empty state survives a tab switch, and
        // that the screen is still a CompetitionsFragment.
        fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(0)!!.select()
        AppLauncher.settle(1500)
        assertTrue(tab(fragment, 6).contains("Sin sanciones"))
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is CompetitionsFragment)
    }

    @Test
    fun fairPlayTable() {
        val (_, fragment) = open()
        assertEquals("Juego limpio", fragment.requireView().findViewById<TabLayout>(R.id.competitionTabLayout).getTabAt(7)!!.text)
        val texts = tab(fragment, 7)
        assertEquals("1. Centauros De Loja", texts[0])
    }

    /** A group the server does not know fails: the error dialog's retry asks again, for the right group. */
    @Test
    fun goalkeepersErrorRetries() {
        val (main, fragment) = open()
        // Set before the tab opens, so the goalkeepers request uses an id the server rejects and
        // the error dialog shows.
        fragment.groupId = "999999"
        tab(fragment, 4)
        val dialog = ShadowDialog.getLatestDialog()
        println("dialog: " + AppLauncher.texts(dialog.window!!.decorView).joinToString(" | "))
        assertTrue(dialog.isShowing)
        // Changed before the retry, so the retried request gets the known group's goalkeepers.
        fragment.groupId = "501"
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.settle(2500)
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager)
        assertTrue(AppLauncher.texts((pager.adapter!!.instantiateItem(pager, 4) as androidx.fragment.app.Fragment).requireView()).contains("1. Joao Ayoví Caicedo"))
    }
    /** A group without figures (the youth futsal one, whose matches have no records yet) shows each stats tab's empty state; a failing fair-play call shows the error dialog, whose retry asks again. */
    @Test
    fun statsTabsShowTheirEmptyStatesAndFairPlayErrorsRetry() {
        val (main, fragment) = open()
        // Group 504 has no figures, so tabs 3 to 5 each show their own empty-state title.
        fragment.groupId = "504"
        assertTrue(tab(fragment, 3).contains(main.getString(R.string.no_scorers_title)))
        assertTrue(tab(fragment, 4).contains(main.getString(R.string.no_goalkeepers_title)))
        assertTrue(tab(fragment, 5).contains(main.getString(R.string.no_admonitions_title)))

        fragment.groupId = "999999"
        tab(fragment, 7)
        // The dialog's texts include Reintentar, the button pressed below as the positive one.
        assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Reintentar"))
        fragment.groupId = "501"
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.settle(2500)
        val pager = fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager)
        assertTrue(AppLauncher.texts((pager.adapter!!.instantiateItem(pager, 7) as androidx.fragment.app.Fragment).requireView()).contains("1. Centauros De Loja"))
    }
}
