/*
 * Robolectric tests for the sponsors screen, reached through the fourth left menu row from the
 * end. The ads shown come from the stored iSpotPatrocinioAds preference. One test reads the rows
 * and taps one to check the ACTION_VIEW intent it starts. Another removes that preference first
 * and expects the empty state. The last forces the refresh indicator on and expects the sponsors'
 * answer to turn it off within 3.5 seconds.
 */
package com.velvenex.ecuador.modules.sponsors

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class SponsorsTest {

    /** The left menu's sponsors row, the fourth from its end. */
    private fun openSponsors(main: MainActivity) {
        // With twelve rows this is index 8. Unlike the other menu tests, the menu is not waited
        // for here.
        AppLauncher.perform(main, "leftItem:${main.leftMenuAdapter!!.items.size - 4}")
    }

    @Test
    fun theServersSponsorAdsShowAndATapOpensItsLink() {
        val main = AppLauncher.start()
        openSponsors(main)
        val list = main.findViewById<RecyclerView>(R.id.sponsorsRecyclerView)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(listOf("Telecomunicaciones Cóndor", "Aerolínea Chimborazo", "Deportes Equinoccio"),
                (0 until list.childCount).flatMap { AppLauncher.texts(list.getChildAt(it)) })
        list.getChildAt(1).findViewById<View>(R.id.sponsorContainerView).performClick()
        // The second row's tap is read from the shadow application's queue of started activities.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://aerolinea.example/", started.dataString)
    }

    @Test
    fun withNoSponsorAdsTheEmptyStateShows() {
        val main = AppLauncher.start()
        // The stored ads are removed after start but before the screen opens, so the screen finds
        // none to show.
        main.getPrefs().edit().remove("iSpotPatrocinioAds").commit()
        openSponsors(main)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.emptyStateContainerView).visibility)
        assertTrue(AppLauncher.texts(main.findViewById(R.id.emptyStateContainerView)).contains(main.getString(R.string.no_sponsors_title)))
    }

    @Test
    fun pullToRefreshStopsWhenTheSponsorsAnswer() {
        val main = AppLauncher.start()
        openSponsors(main)
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.sponsorsSwipeLayout)
        // The indicator is set on directly instead of by a swipe gesture, then given 3.5 seconds
        // for the refresh to answer and turn it off.
        swipe.isRefreshing = true
        AppLauncher.settle(3500)
        assertFalse(swipe.isRefreshing)
    }
}
