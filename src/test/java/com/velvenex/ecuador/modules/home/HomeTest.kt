/*
 * Runs the home screen end to end under Robolectric: news, videos and ad lists, the icon row, the
 * alternate favourites bar, the first-run welcome and tour, and the empty news state. Every test
 * first resets the shared repository caches and the database in freshState, then writes
 * preferences before AppLauncher.start so the launched activity reads them. AppLauncher drives
 * each screen through click, back and settle steps, and each test then checks the fragment
 * container, view visibility or the intents the shadow application records. One test renders the
 * window natively to measure the contrast of a label against what is drawn behind it.
 */
package com.velvenex.ecuador.modules.home

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.velvenex.ecuador.modules.news.NewDetailsFragment
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.ColorUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.getkeepsafe.taptargetview.TapTargetView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.buttonbar.ButtonsBarView
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.notificationshistory.NotificationsHistoryFragment
import com.velvenex.ecuador.modules.settings.SettingsFragment
import com.velvenex.ecuador.modules.main.MainActivity
import com.velvenex.ecuador.modules.youtube.YoutubeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.velvenex.ecuador.modules.twitter.TwitterFragment
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class HomeTest {

    /**
     * A getter, so each use returns the application Robolectric creates for the running test
     * rather than one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        // Drops the database instance, so favourites inserted by an earlier test are not seen by
        // this one.
        FootballDatabase.destroyInstance()
        // The repository is a singleton that outlives each test, so its cached news and videos are
        // cleared here; start then fills them again, and tests can read them back after launch.
        RestRepository.getInstance().splashNews = null
        RestRepository.getInstance().videos = listOf()
    }

    private fun list(main: MainActivity, id: Int) = main.findViewById<RecyclerView>(id)

    /**
     * commit is synchronous, so the flag is written before start reads it and the home tour does
     * not cover the screen; firstRunShowsWelcomeAndTourOnlyOnce removes the same key instead.
     */
    private fun tourDone() = app.prefs.edit().putBoolean("HomeFragmentHelpShowed", true).commit()

    @Test
    fun homeShowsNewsVideosAndAdsAndPlaysAVideo() {
        tourDone()
        val main = AppLauncher.start()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is HomeFragment)
        val news = RestRepository.getInstance().splashNews!!
        // The news adapter holds one item more than the fetched news, so a list of 5 news gives 6
        // items; the videos list keeps the same one-extra rule.
        assertEquals(news.size + 1, list(main, R.id.newsRecyclerView).adapter!!.itemCount)
        assertTrue(AppLauncher.texts(list(main, R.id.newsRecyclerView)).contains(news[0].title))
        assertEquals(RestRepository.getInstance().videos.size + 1, list(main, R.id.latestYoutubeVideosRecyclerView).adapter!!.itemCount)
        val ads = list(main, R.id.iSpotRecyclerView).adapter!!.itemCount
        assertTrue(ads > 0)
        // With at least one ad loaded, the container shown when there are no ads must stay hidden.
        assertEquals(View.GONE, main.findViewById<View>(R.id.noISpotAdsContainerView).visibility)

        // The first visible video row is taken to be videos[0], whose id must be carried to the
        // player as the videoId extra.
        list(main, R.id.latestYoutubeVideosRecyclerView).getChildAt(0).performClick()
        val video = RestRepository.getInstance().videos[0]
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(YoutubeActivity::class.java.name, intent.component!!.className)
        assertEquals(video.id, intent.getStringExtra("videoId"))
        // Builds the player from the captured intent to check that it starts and inflates its
        // player view with that extra.
        val player = Robolectric.buildActivity(YoutubeActivity::class.java, intent).setup().get()
        assertNotNull(player.findViewById<YouTubePlayerView>(R.id.youtubePlayerView))
    }

    @Test
    fun iconsOpenTheirScreensTheCompetitionSelectorAndAContactMail() {
        tourDone()
        val main = AppLauncher.start()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawerLayout)
        // The first icon must open the right drawer with its competitions tab already checked.
        AppLauncher.perform(main, "click:icon1")
        drawer.computeScroll() // a frame of the drawer's slide, which Robolectric doesn't draw
        AppLauncher.settle()
        assertTrue(drawer.isDrawerOpen(main.findViewById<View>(R.id.rightNavigationView)))
        assertTrue(main.findViewById<RadioButton>(R.id.competitionsRadioButton).isChecked)
        // Closing the drawer keeps it from covering the icons clicked next.
        drawer.closeDrawers()
        AppLauncher.perform(main, "click:icon5")
        // The mail icon starts a chooser, and the mail intent travels inside it as EXTRA_INTENT,
        // so it is unwrapped before checking.
        val mail = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(listOf("mailto", main.getString(R.string.mailto_generic)), listOf(mail.data!!.scheme, mail.data!!.schemeSpecificPart))
        // Sending the mail leaves the app on the home fragment.
        assertEquals(FragmentType.Home, main.fragmentType)
        AppLauncher.perform(main, "click:icon4")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is TwitterFragment)
        // Each back returns to home, so the next icon is clicked from the home screen and not from
        // the screen just opened.
        AppLauncher.perform(main, "back")
        AppLauncher.perform(main, "click:icon3")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is SettingsFragment)
        AppLauncher.perform(main, "back")
        AppLauncher.perform(main, "click:icon6")
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is NotificationsHistoryFragment)
    }

    /** WCAG's contrast ratio of two opaque colours. */
    private fun contrast(a: Int, b: Int): Double {
        // Scales each channel to 0..1, linearises it, and weights the channels into relative
        // luminance; white gives 1.0 and black gives 0.0.
        fun luminance(c: Int) = listOf(Color.red(c), Color.green(c), Color.blue(c)).map { it / 255.0 }
                .map { if (it <= 0.03928) it / 12.92 else Math.pow((it + 0.055) / 1.055, 2.4) }
                .let { (r, g, b) -> 0.2126 * r + 0.7152 * g + 0.0722 * b }
        // Sorting puts the lighter luminance first, so argument order does not matter; white
        // against black gives (1 + 0.05) / (0 + 0.05) = 21.
        val (light, dark) = listOf(luminance(a), luminance(b)).sortedDescending()
        return (light + 0.05) / (dark + 0.05)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun inTheDefaultDarkThemeAnIconLabelContrastsWithItsBackground() {
        tourDone()
        val main = AppLauncher.start()
        // The icon's second child is its label, and the default language is Spanish through the es
        // qualifier.
        val label = main.findViewById<ViewGroup>(R.id.icon1).getChildAt(1) as TextView
        assertEquals(main.getString(R.string.right_menu_competitions), label.text.toString())
        // The background as drawn, beside the label; the text's colour laid over it.
        val screen = main.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        // NATIVE graphics mode is needed for draw to produce real pixels; otherwise the bitmap
        // would not show what is on screen.
        screen.draw(Canvas(bitmap))
        val at = IntArray(2).also { label.getLocationInWindow(it) }
        // Samples 4 px left of the label at half its height, outside the text but on the same
        // background.
        val background = bitmap.getPixel(at[0] - 4, at[1] + label.height / 2)
        // The label colour may be translucent, so it is composited over the sampled pixel, because
        // contrast reads only RGB and expects opaque colours.
        val text = ColorUtils.compositeColors(label.currentTextColor, background)
        // 4.5 is the WCAG minimum for normal text; on failure the message prints both colours as
        // hex.
        assertTrue("text %08X on %08X".format(text, background), contrast(text, background) >= 4.5)
    }

    @Test
    fun backFromANewsItemKeepsTheMenuButtonAndTheHeaderAndHelpRunsItsTour() {
        tourDone()
        val main = AppLauncher.start()
        val header = main.findViewById<TextView>(R.id.collapsingCenterTextView)
        val atStart = header.text.toString()
        // The first news row's container is the tap target that opens the details fragment.
        list(main, R.id.newsRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.homeNewsContainerView).performClick()
        AppLauncher.settle()
        // Collapses the app bar without animation, so the header is in its collapsed state when
        // back is pressed.
        main.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false, false)
        AppLauncher.settle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is NewDetailsFragment)
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull(toolbar.navigationIcon) // the back arrow
        AppLauncher.perform(main, "back")
        // After back the toolbar must still have a navigation icon, and the header must be
        // restored to its text from before the news opened.
        assertNotNull(toolbar.navigationIcon)
        assertEquals(atStart, header.text.toString())
        AppLauncher.perform(main, "click:helpButton")
        val decor = main.window.decorView as ViewGroup
        // The help tour adds a TapTargetView straight into the decor view, so its direct children
        // are searched.
        assertTrue((0 until decor.childCount).any { decor.getChildAt(it) is TapTargetView })
    }

    @Test
    fun alternateModeListsFavouritesAndAShortcutOpensItsCompetition() {
        tourDone()
        // The bar's order and visibility preferences are written before start, so the alternate
        // home builds its three bar entries from them.
        app.prefs.edit().putBoolean("classicHomeMode", false)
                .putString("buttonsBarOrder", "1,2,13").putString("buttonsBarVector", "1,1,1").commit()
        // The favourite team and shortcut are stored before launch so the bar lists them on its
        // first load.
        DatabaseRepository(app).insert(FavouriteTeam(7L, "Barcelona SC", "", "", "", "", "", "", ""))
        DatabaseRepository(app).insert(FavouriteShortcut(511L, "Grupo único", "411", "Fase regular", "311", "Serie A", "21"))
        val main = AppLauncher.start()
        assertEquals(View.GONE, main.findViewById<View>(R.id.classicHomeContainerView).visibility)
        val bar = main.findViewById<ButtonsBarView>(R.id.buttonsBarView)
        val rows = bar.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView)
        // The bar shows the stored favourite team's name on its first load.
        assertTrue(AppLauncher.texts(rows).contains("Barcelona SC"))

        (bar.items[2].getChildAt(0)).performClick()
        AppLauncher.settle()
        // The third entry holds no items, so its empty text is shown.
        assertTrue(AppLauncher.texts(bar).contains(main.getString(R.string.no_buttons_bar_items_13)))

        val seen = mutableListOf<Intent>()
        // The receiver is registered before the shortcut is tapped, so the one seeShortcut
        // broadcast is captured; single() fails on zero or several.
        LocalBroadcastManager.getInstance(main).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) { seen.add(intent) }
        }, IntentFilter("seeShortcut"))
        (bar.items[1].getChildAt(0)).performClick()
        AppLauncher.settle()
        rows.getChildAt(0).performClick()
        AppLauncher.settle()
        // The broadcast carries the stored shortcut's competition, phase and group ids: 311, 411
        // and 511.
        assertEquals(listOf("311", "411", "511"), seen.single().let { listOf(it.getStringExtra("competitionId"), it.getStringExtra("phaseId"), it.getStringExtra("groupId")) })
        // The switch to the competitions screen is checked only after a longer settle than the
        // broadcast needs.
        AppLauncher.settle(2000)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is com.velvenex.ecuador.modules.competitions.CompetitionsFragment)
    }

    @Test
    fun firstRunShowsWelcomeAndTourOnlyOnce() {
        // Removing the flag makes this launch a first run.
        app.prefs.edit().remove("HomeFragmentHelpShowed").commit()
        val main = AppLauncher.start()
        // Exactly one dialog may be showing, and it must be the welcome.
        val welcome = ShadowDialog.getShownDialogs().single { it.isShowing } as AlertDialog
        assertTrue(AppLauncher.texts(welcome.window!!.decorView).contains(main.getString(R.string.welcome_title)))
        welcome.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppLauncher.settle()
        val decor = main.window.decorView as ViewGroup
        // The tour has three steps; each time the last added TapTargetView is the current step,
        // and tapping it moves on.
        repeat(3) {
            val tour = (0 until decor.childCount).map { decor.getChildAt(it) }.filterIsInstance<TapTargetView>().last()
            tour.performClick()
            AppLauncher.settle(800)
        }
        // Finishing the tour stores the flag that marks it as seen.
        assertTrue(app.prefs.getBoolean("HomeFragmentHelpShowed", false))

        AppLauncher.start()
        // A second launch reads the stored flag and shows neither the welcome nor the tour.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }

    @Test
    fun noNewsShowsTheEmptyStateAndItsRetryAsksAgain() {
        tourDone()
        // An empty list, unlike null, gives the home screen no news to show.
        RestRepository.getInstance().splashNews = listOf()
        val main = AppLauncher.start()
        val empty = main.findViewById<View>(R.id.newsEmptyContainerView)
        assertEquals(View.VISIBLE, empty.visibility)
        // The list is made INVISIBLE rather than GONE while the empty state is shown.
        assertEquals(View.INVISIBLE, list(main, R.id.newsRecyclerView).visibility)
        empty.performClick()
        AppLauncher.settle()
        assertEquals(View.VISIBLE, list(main, R.id.newsRecyclerView).visibility)
        // After the retry the list has more than the one extra item, so news were fetched again.
        assertTrue(list(main, R.id.newsRecyclerView).adapter!!.itemCount > 1)
        assertFalse(empty.visibility == View.VISIBLE)
    }
}
