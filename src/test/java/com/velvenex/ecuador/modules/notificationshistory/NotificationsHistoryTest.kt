/*
 * Robolectric tests for the notifications history screen and for the push path that feeds it. The
 * first test opens the history from the left menu and checks the first row's app name, its date
 * and its non-empty text. The second test hands a RemoteMessage straight to
 * FirebaseMessagingService and reads the posted notification back from the shadow
 * NotificationManager. It then starts MainActivity with that notification's saved content intent
 * and checks the dialog that activity shows. Both tests start, wait and read view texts through
 * AppLauncher.
 */
package com.velvenex.ecuador.modules.notificationshistory

import com.velvenex.ecuador.BuildConfig
import android.app.NotificationManager
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.firebase.FirebaseMessagingService
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class NotificationsHistoryTest {

    /**
     * Runs before each test. It drops the Room database singleton and the season competitions that
     * RestRepository keeps, so each test loads its data again.
     */
    @Before
    fun freshState() {
        FootballDatabase.destroyInstance()
        RestRepository.getInstance().seasonCompetitions = null
    }

    @Test
    fun historyListsTheServersMessagesWithTheirDates() {
        val main = AppLauncher.start()
        // The row index below is counted back from the end of the menu, so it is only right once
        // the menu is filled; more than 11 rows is taken to mean it is.
        AppLauncher.waitFor { main.leftMenuAdapter?.items?.size ?: 0 > 11 }
        AppLauncher.perform(main, "leftItem:${main.leftMenuAdapter!!.items.size - 3}")
        // Screens are checked by the tag of the fragment in the container, which is expected to be
        // the FragmentType name.
        assertEquals(FragmentType.Notifications.name, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag)
        val list = main.findViewById<RecyclerView>(R.id.notificationsRecyclerView)
        // The list is filled after the screen opens, so the test polls until a row is laid out.
        AppLauncher.waitFor { list.childCount > 0 }
        // AppLauncher.texts gives the row's texts in view order: index 0 is the title, 1 the date
        // and 2 the message body.
        val first = AppLauncher.texts(list.getChildAt(0))
        assertEquals(main.getString(R.string.app_name), first[0])
        // The date must read as two-digit day and month, a four-digit year, then hours and
        // minutes. The text itself is passed as the message, so a failure shows what was there.
        assertTrue(first[1], Regex("\\d{2}/\\d{2}/\\d{4} \\d{2}:\\d{2}").matches(first[1]))
        assertTrue(first[2].isNotEmpty())
        assertTrue(list.adapter!!.itemCount > 1)
    }

    @Test
    fun aPushMessageIsPostedAndItsNotificationOpensMainActivityWithTheMessage() {
        AppLauncher.start()
        // create() runs the service's onCreate before get() hands back the instance, so
        // onMessageReceived is called on a set-up service.
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage.Builder("100000000001@gcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", "Aviso").addData("gcm.n.body", "Cambio de horario")
                .addData("url", "${BuildConfig.SERVER_URL}posts").build())
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails on zero notifications and on more than one, so exactly one must be
        // posted.
        val posted = shadowOf(manager).allNotifications.single()
        // "android.text" is the Notification extras key for the body text.
        assertEquals("Cambio de horario", posted.extras.getString("android.text"))
        // The shadow PendingIntent exposes the Intent it wraps, so the tap can be replayed without
        // a real notification shade.
        val opened = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opened.component?.className)

        // setup() takes the activity through create, start and resume with the notification's
        // intent as its launch intent.
        val tapped = Robolectric.buildActivity(MainActivity::class.java, opened).setup()
        // The dialog is created after the activity starts, so the wait needs both a showing dialog
        // and the title among its texts.
        AppLauncher.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true && "Aviso" in AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView) }
        val texts = AppLauncher.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(texts.toString(), texts.contains("Aviso") && texts.contains("Cambio de horario"))
        // The dialog is dismissed before the activity is torn down, so no window is left attached
        // when it is destroyed.
        ShadowDialog.getLatestDialog().dismiss()
        tapped.pause().stop().destroy()
    }
}
