/*
 * Runs the main activity's start-up, menus and drawers: the fetched seasons and left menu, section
 * navigation, the season and competition picker with shortcuts, the login form, sharing, and a
 * push message given at launch. freshState marks the home tour as seen and resets the database and
 * the cached season competitions, so each launch loads them again. Tests wait on waitFor until
 * server data has reached the adapters, then drive the screen through AppLauncher actions such as
 * leftItem, click, text, pick and dialog. Dialog contents are read from the most recently shown
 * dialog.
 */
package com.velvenex.ecuador.modules.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import org.junit.Assert.assertEquals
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
class StartTest {

    @Before
    fun freshState() {
        // Home's first-run welcome and tour are seen, so their dialog is not taken for this test's.
        RuntimeEnvironment.getApplication().prefs.edit().putBoolean("HomeFragmentHelpShowed", true).commit()
        FootballDatabase.destroyInstance()
        // Clearing the cached season competitions makes start and the right drawer fetch them
        // again.
        RestRepository.getInstance().seasonCompetitions = null
    }

    /**
     * Reads every text in the most recently shown dialog, so it must run after that dialog
     * appears.
     */
    private fun dialogTexts() = AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun startShowsTheServersSeasonsAndIspotItems() {
        val main = AppLauncher.start()
        // Waits until the left menu has more than 11 items, which shows the fetched sections have
        // been added to it.
        AppLauncher.waitFor { main.leftMenuAdapter?.items?.size ?: 0 > 11 }
        assertEquals(listOf("2023", "2024"), RestRepository.getInstance().seasons?.map { it.name })
        // The season selector must hold one row for each of the two fetched seasons.
        assertEquals(2, main.findViewById<CompetitionSelectorItemView>(R.id.seasonsSelectorItem)
                .findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount)
        val menu = main.leftMenuAdapter!!.items.map { it.name }
        assertTrue(menu.containsAll(listOf("TIENDA OFICIAL", "ENTRADAS")))
        // The menu must end with the section_15 string.
        assertEquals(main.getString(R.string.section_15), menu.last())
    }

    @Test
    fun leftMenuSectionsOpenTheirScreensAndBackToRootGoesHome() {
        val main = AppLauncher.start()
        AppLauncher.waitFor { main.leftMenuAdapter?.items?.size ?: 0 > 11 }
        val items = main.leftMenuAdapter!!.items
        // Items are counted from the end of the menu, so the index still points to the same
        // section if entries are added in front of it.
        AppLauncher.perform(main, "leftItem:${items.size - 4}")
        assertEquals(FragmentType.Sponsors, main.fragmentType)
        AppLauncher.perform(main, "back")
        // Fragment tags are FragmentType names, so valueOf turns the shown fragment's tag back
        // into its type; back must return to home.
        assertEquals(FragmentType.Home, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag?.let { FragmentType.valueOf(it) })

        AppLauncher.perform(main, "leftItem:${items.size - 5}")
        assertEquals(FragmentType.Twitter.name, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag)
        // The backToRoot broadcast must return to home from any section.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("backToRoot"))
        AppLauncher.settle()
        assertEquals(FragmentType.Home.name, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag)
    }

    @Test
    fun rightDrawerFetchesAnUncachedSeasonAndAddsAShortcut() {
        val main = AppLauncher.start()
        AppLauncher.perform(main, "right")
        AppLauncher.perform(main, "click:competitionsRadioButton")
        // Picking a season whose competitions are not cached makes the drawer fetch them; the
        // repository then holds them under key "21".
        AppLauncher.pick(main, R.id.seasonsSelectorItem, "2023")
        assertEquals(listOf("311", "312"), RestRepository.getInstance().competitions("21")?.map { it.identifier })
        AppLauncher.pick(main, R.id.competitionsSelectorItem, "Serie A Nacional")
        // Choosing the competition selects its group, whose id must be 511.
        assertEquals("511", main.selectedGroup?.identifier)
        AppLauncher.settle(3000)

        AppLauncher.perform(main, "click:addToShortcutsTextView")
        // Adding a shortcut asks for confirmation, and the shortcut is stored only after the
        // positive button.
        AppLauncher.perform(main, "dialog:positive")
        AppLauncher.waitFor { main.shortcutsAdapter.shortcuts.isNotEmpty() }
        // The shortcuts list then holds exactly the group just chosen.
        assertEquals(listOf(511L), main.shortcutsAdapter.shortcuts.map { it.groupId })

    }

    @Test
    fun isquadLoginShowsTheUserOrTheError() {
        val main = AppLauncher.start()
        AppLauncher.perform(main, "click:iSquadLoginTextView")
        AppLauncher.perform(main, "click:btnValidar")
        // Submitting with empty fields shows the missing-parameter error at once, without waiting
        // on the server.
        assertTrue(dialogTexts().contains(main.getString(R.string.error_register_param)))

        AppLauncher.perform(main, "text:editUsuario:mjandrade")
        AppLauncher.perform(main, "text:editPassword:wrong")
        AppLauncher.perform(main, "click:btnValidar")
        // A wrong password is rejected by the server, so the test waits for its error dialog.
        AppLauncher.waitFor { dialogTexts().contains(main.getString(R.string.error_login_isquad)) }
        assertTrue(dialogTexts().contains(main.getString(R.string.error_login_isquad)))

        // The form is opened again, and this time the credentials are accepted.
        AppLauncher.perform(main, "click:iSquadLoginTextView")
        AppLauncher.perform(main, "text:editUsuario:mjandrade")
        AppLauncher.perform(main, "text:editPassword:Gol2024!")
        AppLauncher.perform(main, "click:btnValidar")
        // A successful login shows the user's name in the left menu.
        AppLauncher.waitFor { main.findViewById<View>(R.id.leftUserNameTextView).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.leftUserNameTextView).visibility)
        assertTrue(main.findViewById<TextView>(R.id.leftUserNameTextView).text.isNotBlank())

        AppLauncher.perform(main, "click:leftUserLogOutImageView")
        // Logging out brings back the login entry.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iSquadLoginTextView).visibility)
    }

    @Test
    fun sharingTheAppSendsItsLink() {
        val main = AppLauncher.start()
        AppLauncher.perform(main, "click:otherShareImageView")
        // Sharing starts a chooser, and the shared text lives in the wrapped EXTRA_INTENT.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)
        // The shared link must end with the app's package name.
        assertTrue(text!!.endsWith(main.packageName))
    }

    @Test
    fun aPushMessageWithoutCompetitionShowsItsTitleAndBody() {
        // The argument is handed to start as the message's data; it has a title, body and url but
        // no competition ids.
        AppLauncher.start("title=Aviso;body=Cambio de horario;url=https://federacion.example/aviso")
        // Waits for a dialog that is showing and holds the title, since an earlier dialog may
        // still be the latest one.
        AppLauncher.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && dialogTexts().contains("Aviso") }
        assertTrue(dialogTexts().containsAll(listOf("Aviso", "Cambio de horario")))
    }
}
