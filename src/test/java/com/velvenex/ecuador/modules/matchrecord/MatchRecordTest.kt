/*
 * Runs a match's record screen: its events, line-ups, score chart and radar, the reload of a live
 * match, the official record page, and a record opened from a push message. openPlayedRecord
 * reaches a played match through the right drawer, the competition's match-day picker and a
 * results row, and hands back the activity with the shown record fragment. freshState marks the
 * record tour as seen and clears the database, cached competitions and cached match records, so
 * each record is fetched again. Tests wait on waitFor for each asynchronous step before reading
 * views, and they drive the live reload timer by advancing the main looper's clock.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.RadarChart
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.charts.RadarValueEntry
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment
import com.velvenex.ecuador.modules.competitions.results.MatchViewHolder
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import androidx.lifecycle.ViewModelProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class MatchRecordTest {

    @Before
    fun freshState() {
        // The record's first-run welcome and tour are seen.
        RuntimeEnvironment.getApplication().prefs.edit().putBoolean("recordFragmentHelpShowed", true).commit()
        FootballDatabase.destroyInstance()
        RestRepository.getInstance().seasonCompetitions = null
        // With the record cache empty, each test fetches the record from the server.
        RestRepository.getInstance().matchRecords.clear()
    }

    /**
     * Returns whatever fragment the main container shows at the moment; callers cast it.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)

    /** Match day 6's first match (Centauros De Loja 1 - 0 Cóndor) from the right drawer, through its record button. */
    private fun openPlayedRecord(): Pair<MainActivity, MatchRecordFragment> {
        val main = AppLauncher.start()
        AppLauncher.perform(main, "right")
        AppLauncher.perform(main, "click:competitionsRadioButton")
        AppLauncher.pick(main, R.id.seasonsSelectorItem, "2024")
        AppLauncher.pick(main, R.id.competitionsSelectorItem, "Serie A Nacional")
        AppLauncher.perform(main, "click:seeCompetitionButton")
        // Confirms the dialog that comes before the competition screen opens.
        AppLauncher.perform(main, "dialog:positive")
        val competition = shown(main) as CompetitionsFragment
        val picker = competition.requireView().findViewById<DiscreteScrollView>(R.id.horizontalPicker)
        // The picker fills from the server, so the test waits for the match-day 6 card before
        // tapping it.
        AppLauncher.waitFor { (0 until picker.childCount).any { "Jornada 6" in AppLauncher.texts(picker.getChildAt(it)) } }
        (0 until picker.childCount).map { picker.getChildAt(it) }.first { "Jornada 6" in AppLauncher.texts(it) }.findViewById<View>(R.id.containerView).performClick()
        val pager = competition.requireView().findViewById<ViewPager>(R.id.competitionViewPager)
        // instantiateItem returns the fragment of page 0, the results page, without swiping to it.
        val results = (pager.adapter!!.instantiateItem(pager, 0) as androidx.fragment.app.Fragment).requireView().findViewById<RecyclerView>(R.id.resultsRecyclerView)
        fun row() = results.findViewHolderForAdapterPosition(0) as? MatchViewHolder
        // The row is looked up again on every check, because the adapter can rebind it as data
        // arrives.
        AppLauncher.waitFor { row()?.resultsTextView?.text?.toString() == "1 - 0" }
        // Unfolding the row loads the match's details; the record button is tapped only once the
        // stadium text has arrived.
        row()!!.unfoldedContainerView1.performClick()
        AppLauncher.waitFor { row()?.stadiumTextView?.text?.isNotBlank() == true }
        row()!!.recordView.performClick()
        // The record has loaded once its events list has an adapter.
        AppLauncher.waitFor { (shown(main) as? MatchRecordFragment)?.view?.findViewById<RecyclerView>(R.id.eventsRecyclerView)?.adapter != null }
        return main to shown(main) as MatchRecordFragment
    }

    @Test
    fun aPlayedMatchsRecordShowsItsEventsLineUpsAndCharts() {
        val (main, fragment) = openPlayedRecord()
        val view = fragment.requireView()
        val texts = AppLauncher.texts(view)
        // The header shows both teams, the score and the finished status.
        assertTrue(texts.containsAll(listOf("Centauros De Loja", "1 - 0", "Cóndor", "Finalizado")))
        // Events by minute, with the partial result at the goal.
        val minutes = AppLauncher.texts(view.findViewById(R.id.eventsRecyclerView)).filter { it.endsWith("'") }
        assertEquals(listOf("6'", "7'", "46'", "59'", "69'", "75'", "78'"), minutes)
        // The goal's event shows the partial score with a middle dot.
        assertTrue("1 · 0" in AppLauncher.texts(view.findViewById(R.id.eventsRecyclerView)))

        AppLauncher.perform(main, "click:lineUpsTextView")
        val lineUps = view.findViewById<RecyclerView>(R.id.lineUpsRecyclerView)
        val lineUpTexts = AppLauncher.texts(lineUps)
        assertTrue(lineUpTexts.toString(), lineUpTexts.containsAll(listOf("Titulares", "Suplentes", "Cuerpo Técnico", "5. Washington Quiñónez Cevallos")))
        // Only line-up rows are kept, so header rows such as the substitutes title are skipped.
        val rows = (0 until lineUps.childCount).mapNotNull { lineUps.getChildViewHolder(lineUps.getChildAt(it)) as? LineUpsViewHolder }
        assertEquals(View.VISIBLE, rows.first().localGoalkeeperImageView.visibility)
        assertEquals(View.VISIBLE, rows.first().visitorGoalkeeperImageView.visibility)
        // Across all rows, two captain labels are visible in total on the two sides.
        assertEquals(2, rows.sumOf { listOf(it.localCaptainTextView, it.visitorCaptainTextView).count { c -> c.visibility == View.VISIBLE } })

        AppLauncher.perform(main, "click:evolutionTextView")
        // The chart lists the visitor's data set first, then the local one.
        val (visitorLine, localLine) = view.findViewById<LineChart>(R.id.lineChart).data.dataSets
        // One entry per minute from 0 to 90, so the local goal at 46' lifts entry 46 from 0 to 1.
        assertEquals(91, localLine.entries.size)
        assertEquals(listOf(0f, 1f), listOf(localLine.entries[45].y, localLine.entries[46].y))
        // The visitor ends the match without a goal.
        assertEquals(0f, visitorLine.entries.last().y)

        AppLauncher.perform(main, "click:radarTextView")
        // Each radar point keeps its raw count as markerValue; the plotted value is not read here.
        val (local, visitor) = view.findViewById<RadarChart>(R.id.radarChart).data.dataSets.map { set -> set.entries.map { (it as RadarValueEntry).markerValue } }
        // Goals, yellow cards, substitutions, red cards, then the table position.
        assertEquals(listOf(1, 1, 1, 0), local.take(4))
        assertEquals(listOf(0, 3, 1, 0), visitor.take(4))
    }

    @Test
    fun aLiveMatchReloadsItsRecordWhenItsBarFills() {
        val (main, fragment) = openPlayedRecord()
        // Copying the played match with an in-progress status makes the record screen treat it as
        // live.
        val live = fragment.requireArguments().getParcelable<Match>("selectedMatch")!!.copy(status = "en progreso")
        main.loadFragment(FragmentType.MatchRecord, Bundle().apply { putParcelable("selectedMatch", live) })
        AppLauncher.waitFor { (shown(main) as? MatchRecordFragment)?.isLive == true }
        val record = shown(main) as MatchRecordFragment
        val bar = record.requireView().findViewById<ProgressBarIndeterminateDeterminate>(R.id.progressBarMR)
        val loads = mutableListOf<Resource.Status>()
        // observeForever does not depend on the fragment's lifecycle, so every load state is
        // recorded.
        ViewModelProviders.of(record).get(MatchRecordViewModel::class.java).matchRecordLiveData.observeForever { loads.add(it.status) }
        // observeForever sends the current value at once; clearing drops it so only new loads are
        // counted.
        loads.clear()
        // The bar moves one step every 100 ms; the record is asked for again when it reaches 300.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((290L - bar.progress) * 100))
        assertTrue(loads.isEmpty())
        // The stored record is kept so it can be checked for identity after the reload.
        val stored = com.velvenex.ecuador.helpers.rest.RestRepository.getInstance().matchRecords[live.identifier]
        // Two seconds is twenty steps, which carries the bar past 300 and starts the reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        AppLauncher.waitFor { loads.size >= 2 }
        // The reload reports loading, then success, and nothing else.
        assertEquals(listOf(Resource.Status.LOADING, Resource.Status.SUCCESS), loads)
        // The record came from the server again, not from the one stored.
        assertTrue(stored !== com.velvenex.ecuador.helpers.rest.RestRepository.getInstance().matchRecords[live.identifier])
        // The countdown has started again from zero for the next reload.
        assertTrue(bar.progress in 1..20)
    }

    @Test
    fun theRecordsButtonOpensTheOfficialRecordWithBothTeams() {
        val (main, _) = openPlayedRecord()
        // The floating button opens the official record under its own fragment tag.
        AppLauncher.perform(main, "click:recordFloatingButton")
        assertEquals(FragmentType.OfficialMatchRecord.name, shown(main)?.tag)
        // The page is loaded as HTML data, so its text is read from the shadow WebView's last
        // loadDataWithBaseURL call.
        val page = shadowOf(shown(main)!!.requireView().findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(listOf("Centauros De Loja", "Cóndor", "Gonzalo Corozo Mina", "Washington Quiñónez Cevallos", "ecuador.png").all { it in page })
    }

    @Test
    fun aRecordPushOpensItsMatchsRecord() {
        // A push for match 6016 must open straight to that match's record without going through
        // the drawer.
        val main = AppLauncher.start("notification_type=0;competicion_id=301;fase_id=401;group_id=501;match_id=6016;match_day=6")
        AppLauncher.waitFor { (shown(main) as? MatchRecordFragment)?.view?.findViewById<RecyclerView>(R.id.eventsRecyclerView)?.adapter != null }
        val record = shown(main) as MatchRecordFragment
        assertEquals("6016", record.requireArguments().getParcelable<Match>("selectedMatch")?.identifier)
        // The record loaded from the push is the same played match, with its 46' event.
        assertTrue("46'" in AppLauncher.texts(record.requireView()))
    }

    /** A match not played yet has no record: the server answers its error and the screen stays empty. */
    @Test
    fun aRecordTheServerRefusesHidesTheProgressBar() {
        val main = AppLauncher.start("notification_type=0;competicion_id=301;fase_id=401;group_id=501;match_id=6019;match_day=7")
        AppLauncher.waitFor { shown(main) is MatchRecordFragment }
        val bar = shown(main)!!.requireView().findViewById<ProgressBarIndeterminateDeterminate>(R.id.progressBarMR)
        // The bar is only hidden, not removed, when the server refuses the record.
        AppLauncher.waitFor { bar.visibility == View.INVISIBLE }
        assertEquals(View.INVISIBLE, bar.visibility)
        // No events adapter is set, so the list stays empty.
        assertNull(shown(main)!!.requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView).adapter)
    }
}
