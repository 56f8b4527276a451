/*
 * Drives the competitions screen end to end under Robolectric through AppLauncher, which starts
 * MainActivity, performs named actions, picks selector entries, waits for pending work and reads
 * the visible texts. Most tests open a group through the right drawer with open(), which returns
 * the activity and the CompetitionsFragment in the fragment container. The page helpers then reach
 * into that fragment's ViewPager to read the results, classification or calendar page. The push
 * tests instead start the activity with a notification string of key=value pairs and poll until
 * the fragment reaches the target tab or match. Before each test the database singleton and the
 * cached season list are cleared, so no state carries over between tests.
 */
package com.velvenex.ecuador.modules.competitions

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.main.MainActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The qualifiers pin Spanish resources and a 411x891 dp screen, so asserted labels such as
 * "Jornada 6" or "Reintentar" come from the Spanish strings.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class CompetitionsTest {

    @Before
    fun freshState() {
        // Dropping the database instance means the next access builds a new one, so favourites or
        // data from an earlier test are not seen.
        FootballDatabase.destroyInstance()
        // The RestRepository singleton outlives each test, so its season cache is nulled here
        // rather than left from the previous run.
        RestRepository.getInstance().seasonCompetitions = null
    }

    /**
     * Asserts nothing; it prints every text under the activity's decor view as a trace for reading
     * failed runs.
     */
    private fun dump(main: MainActivity, label: String) {
        println("== $label: " + AppLauncher.texts(main.window.decorView).joinToString(" | "))
        // getLatestDialog keeps returning the last dialog created, so takeIf drops one that has
        // already been dismissed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("dialog: " + AppLauncher.texts(it.window!!.decorView).joinToString(" | ")) }
    }

    /** Opens the competition of the right drawer's picked season and group. */
    private fun open(competition: String, season: String = "2024"): Pair<MainActivity, CompetitionsFragment> {
        val main = AppLauncher.start()
        // The steps follow the drawer in order: open it, switch to competitions, pick the season,
        // pick the competition, then press the see button.
        AppLauncher.perform(main, "right")
        AppLauncher.perform(main, "click:competitionsRadioButton")
        AppLauncher.pick(main, R.id.seasonsSelectorItem, season)
        AppLauncher.pick(main, R.id.competitionsSelectorItem, competition)
        AppLauncher.perform(main, "click:seeCompetitionButton")
        // Waits for the loading started by the see button before the fragment is looked up.
        AppLauncher.settle(2500)
        dump(main, "opened")
        // The cast throws if the container holds another fragment, so a wrong drawer path fails
        // here rather than in an assert.
        return main to main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CompetitionsFragment
    }

    /**
     * Looked up on every call, so it follows the fragment's current view.
     */
    private fun pager(fragment: CompetitionsFragment) = fragment.requireView().findViewById<ViewPager>(R.id.competitionViewPager)

    /**
     * instantiateItem hands back the adapter's fragment for a position; as the tests use them, 0
     * is results, 1 classification and 2 calendar.
     */
    private fun page(fragment: CompetitionsFragment, index: Int) =
            pager(fragment).adapter!!.instantiateItem(pager(fragment), index) as androidx.fragment.app.Fragment

    private fun results(fragment: CompetitionsFragment) =
            page(fragment, 0).requireView().findViewById<RecyclerView>(R.id.resultsRecyclerView)

    /**
     * Selecting the tab moves the pager to that page, then waits for its data to load.
     */
    private fun selectTab(main: MainActivity, fragment: CompetitionsFragment, index: Int) {
        fragment.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.competitionTabLayout).getTabAt(index)!!.select()
        AppLauncher.settle(2000)
        dump(main, "tab $index")
    }

    @Test
    fun rightDrawerOpensTheGroupAtItsCurrentMatchDay() {
        val (main, fragment) = open("Serie A Nacional")
        val texts = AppLauncher.texts(fragment.requireView())
        // The fragment's first text is its header, joining competition, phase and group with " -
        // ".
        assertEquals("Serie A Nacional - Primera Etapa - Grupo Único", texts.first())
        // The picker's adapter counts from zero while match days count from one: selectedItem 6 is
        // match day 7, which currentMatchDay reports.
        assertEquals(6, (fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as MatchDayAdapter).selectedItem)
        assertEquals(7, fragment.currentMatchDay)
        // Reads the first page's list, where the current day's matches include one still marked
        // "Pendiente".
        assertTrue(AppLauncher.texts(results(fragment)).containsAll(listOf("Cóndor", "Tungurahua Sc", "Pendiente")))
        // The dialog is dismissed after the checks here, while the other tests dismiss it before
        // touching the screen.
        AppLauncher.perform(main, "dialog:positive")
    }

    @Test
    fun anotherMatchDayShowsItsResults() {
        val (main, fragment) = open("Serie A Nacional")
        AppLauncher.perform(main, "dialog:positive")
        val picker = fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker)
        // Only children the picker has laid out are searched, so day 6 must be on screen beside
        // day 7; first() throws if it is not.
        val day6 = (0 until picker.childCount).map { picker.getChildAt(it) }.first { "Jornada 6" in AppLauncher.texts(it) }
        day6.findViewById<View>(R.id.containerView).performClick()
        AppLauncher.settle(2500)
        dump(main, "day 6")
        // The fragment and its results page must both move to day 6.
        assertEquals(6, fragment.currentMatchDay)
        assertEquals(6, (page(fragment, 0) as com.velvenex.ecuador.modules.competitions.results.ResultsFragment).showingMatchDay)
        // Day 6 has already been played, so none of its rows reads "Pendiente".
        assertFalse("Pendiente" in AppLauncher.texts(results(fragment)))
    }

    /** The forecast's day selector is a hidden string in the app, so the weather step ends in its error dialog. */
    @Test
    fun aFutureMatchAsksForItsPreviewAndThenItsWeather() {
        val (main, fragment) = open("Serie A Nacional")
        AppLauncher.perform(main, "dialog:positive")
        // Row 0 of the current day 7 is taken as Cóndor's home match.
        val row = results(fragment).findViewHolderForAdapterPosition(0) as com.velvenex.ecuador.modules.competitions.results.MatchViewHolder
        // Tapping the unfolded area asks the server for the match's preview.
        row.unfoldedContainerView1.performClick()
        AppLauncher.settle(3000)
        dump(main, "preview")
        assertEquals("Cóndor", fragment.requestingPreviewMatch?.localName())
        // A non-empty aemetCode and referee list show the preview arrived, which is what lets the
        // weather step start.
        assertTrue(fragment.requestingPreview?.aemetCode?.isNotEmpty() == true)
        assertTrue(fragment.requestingPreview?.referees?.isNotEmpty() == true)
        // "Reintentar" is the retry label of the error dialog that ends the weather step.
        assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Reintentar"))
    }

    @Test
    fun aPlayedMatchShowsItsPreviewAndGoesToTheCalendarAndToSharing() {
        val (main, fragment) = open("Serie A Nacional")
        AppLauncher.perform(main, "dialog:positive")
        val picker = fragment.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker)
        (0 until picker.childCount).map { picker.getChildAt(it) }.first { "Jornada 6" in AppLauncher.texts(it) }.findViewById<View>(R.id.containerView).performClick()
        // Waits for day 6's matches before its first row is unfolded.
        AppLauncher.settle(2500)
        (results(fragment).findViewHolderForAdapterPosition(0) as com.velvenex.ecuador.modules.competitions.results.MatchViewHolder).unfoldedContainerView1.performClick()
        AppLauncher.settle(2500)
        dump(main, "played preview")
        // The holder is fetched again after the preview loaded rather than reusing the one from
        // before.
        val row = results(fragment).findViewHolderForAdapterPosition(0) as com.velvenex.ecuador.modules.competitions.results.MatchViewHolder
        assertTrue(row.stadiumTextView.text.isNotBlank())
        // The application shadow records started activities, so the calendar and share intents can
        // be read back.
        val app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        row.calendarInfoView.performClick()
        // nextStartedActivity takes the oldest unread intent, so the calendar and share intents
        // must be read in click order.
        val event = app.nextStartedActivity
        assertEquals("Centauros De Loja vs Cóndor", event.getStringExtra(android.provider.CalendarContract.Events.TITLE))
        // The event spans 90 minutes: 90 * 60 * 1000 = 5,400,000 ms between its begin and end
        // extras.
        assertEquals(90 * 60 * 1000L, event.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_END_TIME, 0) - event.getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        row.shareView.performClick()
        // The share goes through a chooser that wraps the real intent in EXTRA_INTENT; its text is
        // local name, score, then away name.
        val share = app.nextStartedActivity.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!
        assertEquals("Centauros De Loja 1 - 0 Cóndor", share.getStringExtra(android.content.Intent.EXTRA_TEXT))
    }

    @Test
    fun classificationAndCalendarTabsShowTheGroup() {
        val (main, fragment) = open("Serie A Nacional")
        AppLauncher.perform(main, "dialog:positive")
        selectTab(main, fragment, 1)
        val classification = AppLauncher.texts(page(fragment, 1).requireView())
        // take(4) pins the first texts of the classification page in on-screen order, so any
        // change in the row layout's text order shows up here.
        assertEquals(listOf("16", "1. Centauros De Loja", "10", "2. Manta Marítimo"), classification.take(4))
        selectTab(main, fragment, 2)
        val calendar = AppLauncher.texts(page(fragment, 2).requireView())
        // The calendar page lists the group's teams.
        assertTrue(calendar.contains("Cóndor"))
    }

    @Test
    fun aKnockoutGroupShowsItsBracketsRoundByRound() {
        val (main, fragment) = open("Copa Ecuador")
        AppLauncher.perform(main, "dialog:positive")
        selectTab(main, fragment, 1)
        // A knockout group's second tab holds a nested pager of brackets, one page per round,
        // instead of a table.
        val cruces = page(fragment, 1).requireView().findViewById<ViewPager>(R.id.pagerCruces)
        // This group's data has two rounds, semifinal and final.
        assertEquals(2, cruces.adapter?.count)
        val texts = AppLauncher.texts(cruces)
        // Texts come in view order, so the semifinal page's label comes before the final's.
        assertTrue(texts.indexOf("Semifinal 1") < texts.indexOf("Final 1"))
    }

    @Test
    fun aClassificationPushOpensTheClassificationTab() {
        // notification_type 2 targets the classification; the ids name group 501, the same group
        // the drawer opens.
        val main = AppLauncher.start("notification_type=2;competicion_id=301;fase_id=401;group_id=501")
        AppLauncher.settle(3000)
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CompetitionsFragment
        dump(main, "push")
        // Pager item 1 is the classification tab.
        assertEquals(1, pager(fragment).currentItem)
    }
    /** A preview push scrolls to its match day and opens the match's preview; a calendar push opens the calendar tab. */
    @Test
    fun previewAndCalendarPushesOpenTheirMatchOrTab() {
        // Type 1 also carries match_id and match_day, so the fragment scrolls to day 6 and unfolds
        // that match.
        val main = AppLauncher.start("notification_type=1;competicion_id=301;fase_id=401;group_id=501;match_id=6016;match_day=6")
        // Re-reads the container on each call, since the fragment may not exist yet while waitFor
        // polls.
        val shown = { main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? CompetitionsFragment }
        // The match's preview (its stadium and referees) unfolds on match day 6.
        val preview = { shown()?.view?.let { AppLauncher.texts(results(shown()!!)) } ?: listOf() }
        // The stadium's name only appears once the preview has loaded, so this waits for the whole
        // chain.
        AppLauncher.waitFor { "Estadio Reina Del Cisne" in preview() }
        assertTrue(preview().containsAll(listOf("Centauros De Loja", "Estadio Reina Del Cisne", "Árbitro Principal")))
        assertEquals(6, shown()?.currentMatchDay)

        // A second activity starts from a type 3 push, which should land on the calendar tab at
        // index 2.
        val calendar = AppLauncher.start("notification_type=3;competicion_id=301;fase_id=401;group_id=501")
        // Yields null until the fragment and its view exist, so waitFor keeps polling instead of
        // throwing.
        val tab = { (calendar.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? CompetitionsFragment)?.view?.let { pager(calendar.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as CompetitionsFragment).currentItem } }
        AppLauncher.waitFor { tab() == 2 }
        assertEquals(2, tab())
    }

    /** A day without matches shows the empty state, whose retry asks again; a failing call shows the error dialog, whose retry asks again. */
    @Test
    fun anEmptyDayShowsTheEmptyStateAndAServerErrorOffersRetry() {
        val (main, fragment) = open("Serie A Nacional")
        AppLauncher.perform(main, "dialog:positive")
        // As the picker does for a day the server has no matches for.
        fragment.currentMatchDay = 30
        // Asks group 501 for day 30, for which the server returns no matches.
        fragment.refreshMatches("501", 30, true)
        AppLauncher.settle(2500)
        val results = page(fragment, 0).requireView()
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.emptyStateContainerView).visibility)
        assertEquals(main.getString(R.string.no_results_for_match_day_title), results.findViewById<android.widget.TextView>(R.id.emptyStateTitleView).text.toString())
        // Retrying the same empty day asks again and gets the empty state back.
        results.findViewById<View>(R.id.emptyStateRetryCardView).performClick()
        AppLauncher.settle(2500)
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.emptyStateContainerView).visibility)

        // An unknown group id makes the call fail; groupId is set as well as passed so the
        // fragment's state matches the request.
        fragment.groupId = "999999"
        fragment.currentMatchDay = 7
        fragment.refreshMatches("999999", 7, true)
        AppLauncher.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Reintentar"))
        // groupId is set back to 501 before pressing retry, so the test expects the retry to load
        // group 501's day 7 and fill the list again.
        fragment.groupId = "501"
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { "Cóndor" in AppLauncher.texts(results(fragment)) }
        assertTrue(AppLauncher.texts(results(fragment)).containsAll(listOf("Cóndor", "Pendiente")))
    }

    /** Without storage permission a classification row is shared as text. */
    @Test
    fun aClassificationRowIsSharedAsTextWithoutStoragePermission() {
        val (main, fragment) = open("Serie A Nacional")
        AppLauncher.perform(main, "dialog:positive")
        selectTab(main, fragment, 1)
        val rows = page(fragment, 1).requireView().findViewById<RecyclerView>(R.id.classificationRecyclerView)
        (rows.findViewHolderForAdapterPosition(0) as com.velvenex.ecuador.modules.competitions.classification.ClassificationViewHolder).shareView.performClick()
        val app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        // The permission library asks from its own activity, which the device would start.
        val asking = org.robolectric.Robolectric.buildActivity(com.karumi.dexter.DexterActivity::class.java, app.nextStartedActivity).setup().get()
        // Lets the permission activity start and make its request before it is answered.
        AppLauncher.settle()
        // The denial is sent with the request code of the last request, so the library matches it
        // to its own call.
        asking.onRequestPermissionsResult(org.robolectric.Shadows.shadowOf(asking).lastRequestedPermission.requestCode,
                arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        AppLauncher.settle()
        val share = app.nextStartedActivity
        // A "text/html" type marks the text fallback rather than an image.
        assertEquals("text/html", share.type)
        val text = share.getCharSequenceExtra(android.content.Intent.EXTRA_TEXT).toString()
        // The shared text is the assert message, so a failure shows what was sent.
        assertTrue(text, text.contains("Centauros De Loja") && text.contains("Serie A Nacional"))
    }

    /** With storage permission granted, a classification row is shared as its screenshot saved in the media store. */
    @Test
    fun aClassificationRowIsSharedAsAnImageWithStoragePermission() {
        val (main, fragment) = open("Serie A Nacional")
        AppLauncher.perform(main, "dialog:positive")
        selectTab(main, fragment, 1)
        val app = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
        // Granted before the click, so the permission library has no need to ask.
        app.grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val rows = page(fragment, 1).requireView().findViewById<RecyclerView>(R.id.classificationRecyclerView)
        (rows.findViewHolderForAdapterPosition(0) as com.velvenex.ecuador.modules.competitions.classification.ClassificationViewHolder).shareView.performClick()
        AppLauncher.settle()
        val share = app.nextStartedActivity
        assertEquals("image/png", share.type)
        val image = share.getParcelableExtra<android.net.Uri>(android.content.Intent.EXTRA_STREAM).toString()
        // The stream points into the media store's external images, where the screenshot was
        // inserted.
        assertTrue(image, image.startsWith(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
        // single() also checks that exactly one row was inserted.
        val saved = org.robolectric.Shadows.shadowOf(main.contentResolver).insertStatements.single()
        // The display name joins "Clasificación jornada", the current day 7 and the group header.
        assertEquals("Clasificación jornada 7 - Serie A Nacional - Primera Etapa - Grupo Único", saved.contentValues.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME))
    }

    /** A past season picked in the right drawer becomes the active one: its group's name, and its team's season. */
    @Test
    fun aPastSeasonsGroupShowsItsNameAndItsTeamsSeason() {
        val (main, fragment) = open("Serie A Nacional", "2023")
        AppLauncher.perform(main, "dialog:positive")
        // The 2023 group's header carries its own phase name.
        assertEquals("Serie A Nacional - Etapa Única - Grupo Único", AppLauncher.texts(fragment.requireView()).first())
        (results(fragment).findViewHolderForAdapterPosition(0) as com.velvenex.ecuador.modules.competitions.results.MatchViewHolder).moreLocalInfoView.performClick()
        // Reads the collapsing header of whichever screen is showing; null while it is absent.
        val header = { main.findViewById<android.widget.TextView>(R.id.collapsingCenterTextView)?.text?.toString() }
        AppLauncher.waitFor { header()?.startsWith("Centauros De Loja") == true }
        // The header ends with 23, following the picked 2023 season.
        assertEquals("Centauros De Loja 23", header())
    }

    /** The calendar keeps every match of the group by match day, the group's last one too. */
    @Test
    fun theCalendarKeepsTheGroupsLastMatch() {
        val (main, fragment) = open("Serie A Nacional", "2023")
        AppLauncher.perform(main, "dialog:positive")
        selectTab(main, fragment, 2)
        // Six team names in the order the calendar page shows them.
        assertEquals(listOf("Centauros De Loja", "Tungurahua Sc", "Cóndor", "Manta Marítimo", "Deportivo Austral", "Atlético Guayas"),
                AppLauncher.texts(page(fragment, 2).requireView()))
        // Group 511's cached calendar holds five match days of three matches each, 15 matches in
        // all, so the last day is kept.
        assertEquals(listOf(3, 3, 3, 3, 3), RestRepository.getInstance().calendars["511"]?.map { it.size })
    }
}
