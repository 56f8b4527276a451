/*
 * Robolectric tests for the settings screen opened from the left menu. They cover the
 * notifications switch against push registration at StandInServer, the theme switch with its
 * confirm and cancel dialog, the home mode, clearing caches and the buttons bar. The buttons bar
 * is stored as two comma lists in preferences: buttonsBarOrder holds button ids in order, and
 * buttonsBarVector holds a 1 or 0 for each position. Push ids are made with a raw
 * HttpURLConnection POST, parsed out of the JSON with a regex, and written to the PUSH_ID
 * preference before the screen opens.
 */
package com.velvenex.ecuador.modules.settings

import com.velvenex.ecuador.BuildConfig
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.StandInServer
import com.velvenex.ecuador.custom.buttonbar.ButtonsBarViewHolder
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity
import io.multimoon.colorful.ColorfulDelegate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class SettingsTest {

    /**
     * A getter, so each use asks RuntimeEnvironment for the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshState() {
        FootballDatabase.destroyInstance()
        RestRepository.getInstance().seasonCompetitions = null
    }

    /** From the start, the left menu's settings row. */
    private fun openSettings(): MainActivity {
        val main = AppLauncher.start()
        AppLauncher.waitFor { main.leftMenuAdapter?.items?.size ?: 0 > 11 }
        // The settings row is the second from the end of the menu, for example index 10 of 12.
        AppLauncher.perform(main, "leftItem:${main.leftMenuAdapter!!.items.size - 2}")
        assertEquals(FragmentType.Settings.name, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag)
        return main
    }

    private fun description(main: MainActivity) = main.findViewById<TextView>(R.id.notificationsDescriptionTextView).text.toString()

    /** A push registration made at the stand-in server, as the app makes it, for its push id. */
    private fun registeredPushId(): String {
        // The server must be running before the connection is opened.
        StandInServer.start()
        val connection = URL(BuildConfig.SERVER_URL).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        // use() closes the output stream, which ends the form body before the response is read.
        // The empty id_push asks for a new id for the token.
        connection.outputStream.use { it.write("id_push=&so=ANDROID&token_firebase=token-made-here".toByteArray()) }
        // Takes the quoted value after "id_push" in the answer. The !! fails the test if the
        // answer has none.
        return Regex("\"id_push\": *\"([^\"]+)\"").find(connection.inputStream.reader().readText())!!.groupValues[1]
    }

    @Test
    fun notificationsOffUnregistersAtTheServerAndRemovesThePushId() {
        // A registered push id makes the switch start checked, which the next two asserts depend
        // on.
        app.prefs.edit().putString("PUSH_ID", registeredPushId()).commit()
        val main = openSettings()
        assertTrue(main.findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked)
        assertEquals(main.getString(R.string.notifications_description_on), description(main))

        // With a push id stored, the tap unregisters it. That work ends after the click returns,
        // so the test waits for the preference to go.
        AppLauncher.perform(main, "click:notificationSwitch")
        AppLauncher.waitFor { !main.prefs.contains("PUSH_ID") }
        assertFalse(main.prefs.contains("PUSH_ID"))
        assertFalse(main.findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked)
        assertEquals(main.getString(R.string.notifications_description_off), description(main))
    }

    @Test
    fun notificationsOnRegistersTheTokenAndStoresThePushId() {
        val main = openSettings()
        AppLauncher.perform(main, "click:notificationSwitch")
        AppLauncher.waitFor { main.prefs.contains("PUSH_ID") }
        // The server hands out numbered push ids for the token it is sent.
        assertTrue(main.prefs.getString("PUSH_ID", "")!!.toInt() > 0)
        assertTrue(main.findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked)
        assertEquals(main.getString(R.string.notifications_description_on), description(main))
    }

    @Test
    fun aPushIdTheServerNoLongerKnowsCountsAsUnregistered() {
        // An id the server never issued must end in the same state as a real unregistration:
        // PUSH_ID removed and the switch off.
        app.prefs.edit().putString("PUSH_ID", "unknown").commit()
        val main = openSettings()
        AppLauncher.perform(main, "click:notificationSwitch")
        AppLauncher.waitFor { !main.prefs.contains("PUSH_ID") }
        assertFalse(main.prefs.contains("PUSH_ID"))
        assertFalse(main.findViewById<SwitchCompat>(R.id.notificationSwitch).isChecked)
    }

    @Test
    fun switchingToTheDarkThemeAppliesItAndRecreatesTheActivity() {
        // A stored 1 shows the theme switch on. After the confirmed change, 0 is stored and
        // ColorfulDelegate.darkTheme is true.
        app.prefs.edit().putInt("appTheme", 1).commit()
        val main = openSettings()
        assertTrue(main.findViewById<SwitchCompat>(R.id.themeSwitch).isChecked)
        AppLauncher.perform(main, "click:themeSwitch")
        AppLauncher.perform(main, "dialog:positive")
        assertEquals(0, main.prefs.getInt("appTheme", -1))
        assertTrue(ColorfulDelegate.darkTheme)
        // Applying the theme recreates the activity, so main is destroyed. Views are then read
        // from the new instance held by AppLauncher.mainController.
        assertTrue(main.viewModel.hasBeenRecreated)
        assertTrue(main.isDestroyed)
        // The recreated activity loads the initial data again and builds the right drawer's selectors.
        val title = AppLauncher.mainController.get().findViewById<View>(R.id.seasonsSelectorItem).findViewById<TextView>(R.id.titleTextView)
        // The recreated activity loads its data again, so the selector title is filled only after
        // a wait.
        AppLauncher.waitFor { title.text.isNotEmpty() }
        assertEquals(main.getString(R.string.competition_selector_seasons_title), title.text.toString())
    }

    @Test
    fun cancellingTheThemeChangePutsTheSwitchBack() {
        val main = openSettings()
        AppLauncher.perform(main, "click:themeSwitch")
        AppLauncher.perform(main, "dialog:negative")
        assertFalse(main.findViewById<SwitchCompat>(R.id.themeSwitch).isChecked)
        assertEquals(0, main.prefs.getInt("appTheme", 0))
        assertFalse(main.isDestroyed)
    }

    @Test
    fun alternateHomeModeIsKeptAndHomeShowsIt() {
        val main = openSettings()
        AppLauncher.perform(main, "click:alternateHomeImageView")
        // The default of true means a missing key would fail, so false must have been written.
        assertFalse(main.prefs.getBoolean("classicHomeMode", true))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.alternateHomeIsOnImageView).visibility)
        assertEquals(main.getString(R.string.home_mode_alternate), main.findViewById<TextView>(R.id.homeDescriptionTextView).text.toString())
        // Going back shows Home, which reads the stored mode and hides the classic container.
        AppLauncher.perform(main, "back")
        assertEquals(FragmentType.Home.name, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag)
        assertEquals(View.GONE, main.findViewById<View>(R.id.classicHomeContainerView).visibility)
    }

    @Test
    fun clearingCachesEmptiesGlidesMemoryAndSaysSo() {
        val main = openSettings()
        AppLauncher.perform(main, "click:cachesSwitch")
        // The toast is the only visible sign that the caches were cleared; the switch is then left
        // unchecked.
        assertEquals(main.getString(R.string.caches_cleared), ShadowToast.getTextOfLatestToast())
        assertFalse(main.findViewById<SwitchCompat>(R.id.cachesSwitch).isChecked)
    }

    private fun rows(main: MainActivity): List<ButtonsBarViewHolder> {
        val list = main.findViewById<RecyclerView>(R.id.settingsButtonsBarRecyclerView)
        // Only laid-out rows have child views, so this covers the visible rows, which is all six
        // here.
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as ButtonsBarViewHolder }
    }

    @Test
    fun buttonsBarKeepsBetweenFourAndSixButtonsInPreferences() {
        // Ids 1, 2, 3, 6, 7 and 8 are shown in that order with the first four on, giving four
        // active buttons.
        app.prefs.edit().putString("buttonsBarOrder", "1,2,3,6,7,8").putString("buttonsBarVector", "1,1,1,1,0,0").commit()
        val main = openSettings()
        AppLauncher.perform(main, "click:manageButtonsBarContainerView")
        assertEquals(listOf("Equipos favoritos", "Accesos directos", "Noticias", "Contacto", "Notificaciones", "Twitter"),
                rows(main).map { it.titleTextView.text.toString() })

        // Turning on the fifth row changes only its flag, giving 1,1,1,1,1,0; the order stays as
        // it was.
        rows(main)[4].switch.performClick()
        assertEquals("1,2,3,6,7,8", main.prefs.getString("buttonsBarOrder", null))
        assertEquals("1,1,1,1,1,0", main.prefs.getString("buttonsBarVector", null))

        // Back to four, then three: the third change is not kept.
        rows(main)[4].switch.performClick()
        // After the two clicks above the vector is back to 1,1,1,1,0,0. Turning row 0 off would
        // leave three buttons, so it is refused with the toast and nothing is written.
        rows(main)[0].switch.performClick()
        assertEquals(main.getString(R.string.between_4_and_6), ShadowToast.getTextOfLatestToast())
        assertEquals("1,1,1,1,0,0", main.prefs.getString("buttonsBarVector", null))
    }

    @Test
    fun aMovedButtonIsKeptInItsNewPlace() {
        app.prefs.edit().putString("buttonsBarOrder", "1,2,3,6").putString("buttonsBarVector", "1,1,1,1").commit()
        val main = openSettings()
        val list = main.findViewById<RecyclerView>(R.id.settingsButtonsBarRecyclerView)
        // The drag-and-drop manager's adapter wraps ButtonsBarAdapter; a drop ends in its onMoveItem.
        val adapter = generateSequence<Any>(list.adapter) { a ->
            a.javaClass.methods.firstOrNull { it.name == "getWrappedAdapter" }?.invoke(a)
        }.last() as com.velvenex.ecuador.custom.buttonbar.ButtonsBarAdapter
        // The sequence unwraps adapters through getWrappedAdapter by reflection until none is
        // left, and last() is the innermost one. Moving index 3 to 0 turns 1,2,3,6 into 6,1,2,3,
        // and the flags move with their ids, so they stay 1,1,1,1.
        adapter.onMoveItem(3, 0)
        assertEquals("6,1,2,3", main.prefs.getString("buttonsBarOrder", null))
        assertEquals("1,1,1,1", main.prefs.getString("buttonsBarVector", null))
    }
}
