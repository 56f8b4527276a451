/*
 * Robolectric tests of the team screen that drive the whole app through AppLauncher, whose start
 * also brings up the local server from StandInServer. Before each test, freshState clears the
 * database, the cached season competitions and the help tours. openCondor then walks the right
 * drawer to a competition and opens the first result's local team. The helpers team, pager and
 * page look up the current screen each time they are called, so they still work after navigation.
 * The tests check the five tabs, the header clearing, switching seasons, favourites and push, the
 * stadium screen, and the error dialogs.
 */
package com.velvenex.ecuador.modules.team

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.competitions.results.MatchViewHolder
import com.velvenex.ecuador.modules.favourites.FavouriteEntityFragment
import com.velvenex.ecuador.modules.favourites.FavouritesFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity
import com.velvenex.ecuador.modules.stadium.StadiumFragment
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class TeamTest {

    @Before
    fun freshState() {
        // Drops the database instance an earlier test may have filled, so the favourites asserted
        // below hold only what this test adds.
        FootballDatabase.destroyInstance()
        // Clears the repository's cached season competitions, so the drawer's selectors load them
        // from the server again.
        RestRepository.getInstance().seasonCompetitions = null
        // Marks every help tour as already shown, so no tour covers the views the tests click;
        // commit writes this before the app starts and reads it.
        getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("HomeFragmentHelpShowed", true)
                .putBoolean("CompetitionFragmentHelpShowed", true).putBoolean("TeamFragmentHelpShowed", true)
                .putBoolean("FavouritesFragmentHelpShowed", true).commit()
    }

    /** What the settings screen does on registering for push: the server's push id in "PUSH_ID". */
    private fun registerPush() {
        // The request below needs the server running, and start returns at once if a server
        // already answers on the port.
        com.velvenex.ecuador.StandInServer.start()
        // These are the form fields of the push registration request; the token is a fixed test
        // value.
        val body = FormBody.Builder().add("id_push", "").add("so", "android").add("token_firebase", "test-token").build()
        // A blocking call on the test thread; body()!! throws if the answer has no body.
        val answer = OkHttpClient().newCall(Request.Builder().url(BuildConfig.SERVER_URL).post(body).build()).execute().body()!!.string()
        // Storing PUSH_ID is what makes the star subscribe instead of asking for notifications, as
        // the test without a push id checks.
        getPrefs(RuntimeEnvironment.getApplication()).edit().putString("PUSH_ID", JSONObject(answer).getString("id_push")).commit()
    }

    /**
     * This is the latest dialog created, whether or not it is still showing.
     */
    private fun dialogTexts() = AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /**
     * Throws ClassCastException if another screen is in the container.
     */
    private fun team(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as TeamFragment

    /**
     * Looked up on every call because the team fragment's view can be recreated.
     */
    private fun pager(main: MainActivity) = team(main).requireView().findViewById<ViewPager>(R.id.teamViewPager)

    /** The team's page at the given tab, picked in the activity's tab bar. */
    private fun page(main: MainActivity, index: Int): View {
        // Selecting the tab moves the pager through TabSelectedListener.
        main.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)!!.select()
        AppLauncher.settle(500)
        // instantiateItem returns the page fragment the adapter already holds or creates one;
        // requireView throws until the page's view exists, which is why settle runs first.
        return (pager(main).adapter!!.instantiateItem(pager(main), index) as Fragment).requireView()
    }

    /** From the start: the right drawer's 2024 Serie A Nacional, then its first result's local team (Cóndor). */
    private fun openCondor(): MainActivity {
        // Opens SplashActivity and waits until it has opened MainActivity.
        val main = AppLauncher.start()
        AppLauncher.perform(main, "right")
        AppLauncher.perform(main, "click:competitionsRadioButton")
        // pick matches the row text ignoring case.
        AppLauncher.pick(main, R.id.seasonsSelectorItem, "2024")
        AppLauncher.pick(main, R.id.competitionsSelectorItem, "Serie A Nacional")
        AppLauncher.perform(main, "click:seeCompetitionButton")
        val results = { main.findViewById<RecyclerView>(R.id.resultsRecyclerView) }
        // findViewHolderForAdapterPosition stays null until the row is laid out, so the test waits
        // for it.
        AppLauncher.waitFor { results()?.findViewHolderForAdapterPosition(0) != null }
        val row = results().findViewHolderForAdapterPosition(0) as MatchViewHolder
        assertEquals("Cóndor", row.localTeamTextView.text.toString())
        row.moreLocalInfoView.performClick()
        // The pager gets its adapter only once the team screen has loaded its details.
        AppLauncher.waitFor { (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? TeamFragment)?.view?.findViewById<ViewPager>(R.id.teamViewPager)?.adapter != null }
        return main
    }

    @Test
    fun aResultsTeamOpensWithItsFiveTabs() {
        val main = openCondor()
        val tabs = main.findViewById<TabLayout>(R.id.tabLayout)
        // The labels are Spanish because of the "es" qualifier in the config.
        assertEquals(listOf("Información", "Plantilla", "Partidos", "Estadísticas", "Avanzadas"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.favouriteOrNotLottieAnimationView).visibility)

        val info = AppLauncher.texts(page(main, 0))
        // The competitions line is a single string that joins two groups with a newline.
        assertTrue(info.toString(), info.containsAll(listOf("· Serie A Nacional - Primera Etapa - Grupo Único\n· Copa Ecuador - Fase Final - Cuadro Final",
                "sábado (15:00)", "Estadio Del Cóndor", "022456780")))

        val crew = page(main, 1).findViewById<RecyclerView>(R.id.crewRecyclerView)
        // The count comes from the server's answer for this team.
        assertEquals(14, crew.adapter!!.itemCount)

        val matches = page(main, 2).findViewById<RecyclerView>(R.id.teamMatchesRecyclerView)
        assertEquals(14, matches.adapter!!.itemCount)

        val stats = page(main, 3).findViewById<RecyclerView>(R.id.statsRecyclerView)
        // The stats rows bind after the page loads, so the test waits for the first one.
        AppLauncher.waitFor { stats.findViewHolderForAdapterPosition(0) != null }
        val group = stats.findViewHolderForAdapterPosition(0) as TeamStatsViewHolder
        assertEquals("Serie A Nacional - Primera Etapa - Grupo Único", group.groupNameTextView.text.toString())
        // One point per played match day in each chart.
        listOf(group.positionLineChart, group.pointsLineChart, group.scoredGoalsLineChart, group.concededGoalsLineChart)
                .forEach { chart: LineChart -> assertEquals(6, chart.data.entryCount) }

        // A team with no advanced stats shows this empty-state title.
        assertTrue(AppLauncher.texts(page(main, 4)).contains(main.getString(R.string.no_advanced_stats_title)))
    }

    @Test
    fun theTeamsHeaderIsClearedOnTheScreensAfterItThatSetNone() {
        val main = openCondor()
        val text = main.findViewById<TextView>(R.id.collapsingCenterTextView)
        val image = main.findViewById<ImageView>(R.id.collapsingCenterImageView)
        // Waits until the header is filled in; otherwise the checks after back would pass without
        // anything having been cleared.
        AppLauncher.waitFor { text.text.toString() == "Cóndor 24" && image.drawable != null }
        AppLauncher.perform(main, "back")
        assertEquals(FragmentType.Competition, main.fragmentType)
        assertEquals("", text.text.toString())
        assertNull(image.drawable)
        // The item two from the end of the left menu opens Settings, as the next line checks.
        AppLauncher.perform(main, "leftItem:${main.leftMenuAdapter!!.items.size - 2}")
        assertEquals(FragmentType.Settings, main.fragmentType)
        assertEquals("", text.text.toString())
    }

    @Test
    fun anotherSeasonShowsTheTeamOfThatSeason() {
        val main = openCondor()
        AppLauncher.perform(main, "click:seasonsFloatingButton")
        val seasons = team(main).requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView)
        // childCount counts only rows that are laid out, so these are the visible seasons in
        // order.
        assertEquals(listOf("2024", "2023"), (0 until seasons.childCount).flatMap { AppLauncher.texts(seasons.getChildAt(it)) })
        // The second row is the 2023 season.
        seasons.getChildAt(1).findViewById<View>(R.id.seasonsTextView).performClick()
        // The 2023 team has five matches in the server's data, so this waits for that season's
        // load.
        AppLauncher.waitFor { team(main).viewModel.teamLiveData.value?.data?.teamMatches?.size == 5 }
        AppLauncher.settle()
        // SeasonSelectedAction copies the picked season's identifier here.
        assertEquals("21", team(main).currentSeasonId)
        assertTrue(AppLauncher.texts(main.findViewById(R.id.collapsingCenterTextView)).contains("Cóndor 23"))
        assertEquals(listOf("· Serie A Nacional - Etapa Única - Grupo Único"), AppLauncher.texts(page(main, 0)).filter { it.startsWith("·") })
        assertEquals(13, page(main, 1).findViewById<RecyclerView>(R.id.crewRecyclerView).adapter!!.itemCount)
    }

    @Test
    fun theStarSubscribesTheTeamWhichThenStandsInFavouritesAndUnsubscribes() {
        // Must run before the screen opens, so PUSH_ID is stored when the star is tapped.
        registerPush()
        val main = openCondor()
        AppLauncher.perform(main, "click:favouriteOrNotLottieAnimationView")
        assertTrue(dialogTexts().contains(main.getString(R.string.subscribed_to_team)))
        AppLauncher.perform(main, "dialog:positive")
        // teams() suspends, so the test blocks on it; only the subscribed team should be there.
        assertEquals(listOf(101L), runBlocking { DatabaseRepository(main).teams() }.map { it.id })

        // The fourth left menu item opens the favourites screen.
        AppLauncher.perform(main, "leftItem:3")
        AppLauncher.waitFor { main.findViewById<ViewPager>(R.id.favouritesViewPager) != null }
        val favourites = (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as FavouritesFragment)
                .childFragmentManager.fragments.filterIsInstance<FavouriteEntityFragment>().first { it.arguments!!.getInt("entity") == 1 }
        val list = favourites.requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView)
        AppLauncher.waitFor { list.childCount > 0 }
        assertTrue(AppLauncher.texts(list).any { it.contains("Cóndor") })

        AppLauncher.perform(main, "back")
        // Back rebuilds the team screen, so the test waits for its data before tapping the star
        // again.
        AppLauncher.waitFor { (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? TeamFragment)?.viewModel?.teamLiveData?.value?.data != null }
        AppLauncher.perform(main, "click:favouriteOrNotLottieAnimationView")
        assertTrue(dialogTexts().contains(main.getString(R.string.unsubscribed_to_team)))
        AppLauncher.perform(main, "dialog:positive")
        // The unsubscription finishes in the background, so the test waits until the table is
        // empty.
        AppLauncher.waitFor { runBlocking { DatabaseRepository(main).teams() }.isEmpty() }
        assertTrue(runBlocking { DatabaseRepository(main).teams() }.isEmpty())
    }

    @Test
    fun withoutAPushIdTheStarAsksToActivateNotifications() {
        val main = openCondor()
        AppLauncher.perform(main, "click:favouriteOrNotLottieAnimationView")
        // Without a PUSH_ID, no subscription is made and the app asks to activate notifications.
        assertTrue(dialogTexts().contains(main.getString(R.string.notifications_needed_default_error)))
        assertTrue(runBlocking { DatabaseRepository(main).teams() }.isEmpty())
    }

    @Test
    fun theTeamsStadiumShowsItsDetailsAndOpensInMaps() {
        val main = openCondor()
        page(main, 0).findViewById<View>(R.id.stadiumBottomContainerView).performClick()
        // The stadium screen fills its name after its request answers.
        AppLauncher.waitFor { (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? StadiumFragment)?.view?.findViewById<android.widget.TextView>(R.id.stadiumTextView)?.text?.isNotEmpty() == true }
        val stadium = (main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as StadiumFragment).requireView()
        val texts = AppLauncher.texts(stadium)
        assertEquals("Estadio Del Cóndor", texts[0])
        assertEquals("Av. De La Prensa Y Juan Galindez\n170104\nQuito\npichincha", texts[1])
        assertTrue(texts[2], texts[2].startsWith("Aforo: 35000"))
        AppLauncher.waitFor { stadium.findViewById<android.widget.ImageView>(R.id.stadiumImageView).drawable != null }

        val app = shadowOf(RuntimeEnvironment.getApplication())
        stadium.findViewById<View>(R.id.stadiumInfoView).performClick()
        // The tap starts a view intent instead of opening a screen in the app.
        val maps = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, maps.action)
        assertEquals("https://maps.google.com/?q=-0.1365,-78.4869", maps.dataString)

        // With no app to open it: the maps alert.
        app.checkActivities(true)
        stadium.findViewById<View>(R.id.stadiumInfoView).performClick()
        AppLauncher.settle(300)
        assertTrue(dialogTexts().contains(main.getString(R.string.google_maps_not_available_description)))
        // The setting outlives the test in Robolectric's instrumentation.
        app.checkActivities(false)
    }

    @Test
    fun theTeamShownCannotBeOpenedAgainAndAServerErrorOffersRetry() {
        val main = openCondor()
        val matches = page(main, 2).findViewById<RecyclerView>(R.id.teamMatchesRecyclerView)
        AppLauncher.waitFor { matches.findViewHolderForAdapterPosition(0) != null }
        val row = matches.findViewHolderForAdapterPosition(0) as MatchViewHolder
        (if (row.localTeamTextView.text.toString() == "Cóndor") row.moreLocalInfoView else row.moreVisitorInfoView).performClick()
        AppLauncher.settle(300)
        // Opening the team already shown does not navigate and shows this notice.
        assertTrue(dialogTexts().contains(main.getString(R.string.already_showing_team_details)))
        AppLauncher.perform(main, "dialog:positive")

        // A team the server does not know: its error, whose retry asks again.
        main.loadFragment(FragmentType.Team, android.os.Bundle().apply {
            putSerializable("teamDetails", hashMapOf("teamId" to "999", "teamName" to "Nadie", "teamImage" to ""))
        })
        // Waits for the error dialog with its retry button ("Reintentar"), since the team request
        // fails after the screen opens.
        AppLauncher.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().contains("Reintentar") }
        assertTrue(dialogTexts().toString(), dialogTexts().contains(ErrorHelper.teamError("7", "999")))
        // Kept so the dialog the retry brings up can be told apart from this one.
        val first = ShadowDialog.getLatestDialog()
        AppLauncher.perform(main, "dialog:positive")
        // A new dialog with the same error shows that the retry asked the server again.
        AppLauncher.waitFor { ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().contains("Reintentar") }
        assertTrue(dialogTexts().contains(ErrorHelper.teamError("7", "999")))
    }
}
