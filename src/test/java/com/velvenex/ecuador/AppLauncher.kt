package com.velvenex.ecuador

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.modules.main.MainActivity
import com.velvenex.ecuador.modules.splash.SplashActivity
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/**
 * The start command's launcher: runs the app under Robolectric from SplashActivity to MainActivity,
 * then the steps given in the system property app.steps (comma separated: click:<id>,
 * text:<id>:<value>, left, right, leftItem:<position>, pick:<selector id>:<row text>,
 * dialog:<positive|negative|neutral>,
 * extras:<key=value;...> before the start, back, wait:<ms>), and prints what the screen shows
 * after each step, writing target/screen-<n>.png. It does none of the app's work itself.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "es-w411dp-h891dp")
class AppLauncher {

    @Test
    fun run() {
        val steps = System.getProperty("app.steps", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        drawsFrames = true
        val extras = steps.firstOrNull { it.startsWith("extras:") }?.removePrefix("extras:")
        start(extras)
        show(mainController.get(), 0, "start")
        // The controller's activity, which a recreate (the theme switch) replaces.
        steps.filter { !it.startsWith("extras:") }.forEachIndexed { index, step ->
            perform(mainController.get(), step)
            show(mainController.get(), index + 1, step)
        }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }

        /** Set by the launcher's run: settle draws the window's frames, as a device does. */
        private var drawsFrames = false

        /** The controller of the MainActivity that start() opened; after a recreate it holds the new one. */
        lateinit var mainController: ActivityController<MainActivity>

        /** Idles the main looper while the app's background work and server calls finish. */
        fun settle(millis: Long = 1500) {
            val end = System.currentTimeMillis() + millis
            var simulated = 0L
            while (System.currentTimeMillis() < end || simulated < millis) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                simulated += 20
                Thread.sleep(20)
            }
            shadowOf(Looper.getMainLooper()).idle()
            // In the launcher (native graphics), a device's frame, which Robolectric doesn't draw: drawing steps
            // a drawer's or list's scroll on (computeScroll), then the layout that asks for and the window's
            // pre-draw listeners run, so its pictures show the screen as it ends up.
            if (drawsFrames && ::mainController.isInitialized) mainController.get().window.decorView.takeIf { it.isAttachedToWindow && it.width > 0 }?.let { decor ->
                decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
                shadowOf(Looper.getMainLooper()).idle()
                decor.viewTreeObserver.dispatchOnPreDraw()
                shadowOf(Looper.getMainLooper()).idle()
            }
        }

        /** Settles until the condition holds, for at most 20 s (a busy machine answers slowly). */
        fun waitFor(condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 20000
            while (!condition() && System.currentTimeMillis() < end) settle(100)
        }

        /** SplashActivity with the given push extras, until it opens MainActivity. */
        fun start(extras: String? = null): MainActivity {
            StandInServer.start()
            // Android creates the manifest's content providers before the app starts; Robolectric
            // doesn't, so Firebase's init provider is set up here as the device would.
            if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
                Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "${RuntimeEnvironment.getApplication().packageName}.firebaseinitprovider")
            }
            val intent = Intent(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            extras?.split(";")?.filter { it.contains("=") }?.forEach { intent.putExtra(it.substringBefore("="), it.substringAfter("=")) }
            Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
            val app = shadowOf(RuntimeEnvironment.getApplication())
            var next: Intent? = null
            val end = System.currentTimeMillis() + 30000
            while (next == null && System.currentTimeMillis() < end) {
                settle(100)
                next = app.nextStartedActivity
            }
            mainController = Robolectric.buildActivity(MainActivity::class.java, next ?: error("SplashActivity did not open MainActivity")).setup()
            settle()
            return mainController.get()
        }

        /** Opens the right drawer's selector unless it is open, and taps its row with the given text. */
        fun pick(main: Activity, selector: Int, text: String) {
            val item = main.findViewById<CompetitionSelectorItemView>(selector)
            val rows = item.findViewById<RecyclerView>(R.id.recyclerView)
            waitFor { rows.adapter?.itemCount ?: 0 > 1 }
            if (rows.height == 0) item.findViewById<View>(R.id.button).performClick()
            waitFor {
                // A click the selector refused (its list not there yet) or that closed it mid-opening is made again.
                if (item.isClosed) item.findViewById<View>(R.id.button).performClick()
                (0 until rows.childCount).any { texts(rows.getChildAt(it)).any { t -> t.equals(text, true) } }
            }
            val row = (0 until rows.childCount).map { rows.getChildAt(it) }.first { texts(it).any { t -> t.equals(text, true) } }
            rows.getChildViewHolder(row).itemView.findViewById<View>(R.id.itemContainer).performClick()
            settle(1000)
        }

        private fun id(activity: Activity, name: String) =
                activity.resources.getIdentifier(name, "id", activity.packageName)

        fun perform(main: MainActivity, step: String) {
            val parts = step.split(":")
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.window?.decorView
            fun <T : View> view(name: String): T = dialog?.findViewById(id(main, name)) ?: main.findViewById(id(main, name))
            when (parts[0]) {
                "click" -> view<View>(parts[1]).performClick()
                "text" -> view<EditText>(parts[1]).setText(parts[2])
                "left" -> main.findViewById<DrawerLayout>(id(main, "drawerLayout")).openDrawer(main.findViewById<View>(id(main, "navigationView")), false)
                "right" -> main.findViewById<DrawerLayout>(id(main, "drawerLayout")).openDrawer(main.findViewById<View>(id(main, "rightNavigationView")), false)
                "leftItem" -> main.leftItemSelected(parts[1].toInt())
                "pick" -> pick(main, id(main, parts[1]), parts[2])
                "dialog" -> {
                    waitFor { ShadowDialog.getShownDialogs().any { it.isShowing && it is AlertDialog } }
                    (ShadowDialog.getShownDialogs().last { it.isShowing && it is AlertDialog } as AlertDialog).getButton(when (parts[1]) {
                    "positive" -> AlertDialog.BUTTON_POSITIVE
                    "negative" -> AlertDialog.BUTTON_NEGATIVE
                    else -> AlertDialog.BUTTON_NEUTRAL
                    }).performClick()
                }
                "back" -> main.onBackPressed()
                "wait" -> settle(parts[1].toLong())
                else -> error("Unknown step $step")
            }
            settle()
        }

        /** The texts of the visible views under root, in drawing order. */
        fun texts(root: View): List<String> {
            if (!root.isShown) return emptyList()
            return when (root) {
                is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
                is RecyclerView, is ViewGroup -> (0 until (root as ViewGroup).childCount).flatMap { texts(root.getChildAt(it)) }
                else -> emptyList()
            }
        }

        private fun show(main: MainActivity, index: Int, step: String) {
            val dialog = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            println("== $index $step")
            println("screen: " + texts(main.window.decorView).joinToString(" | "))
            dialog?.let { println("dialog: " + texts(it.window!!.decorView).joinToString(" | ")) }
            val view = main.window.decorView
            val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/screen-$index.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
