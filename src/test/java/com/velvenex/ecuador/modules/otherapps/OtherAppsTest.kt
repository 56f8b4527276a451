/*
 * Opens the last left menu row, checks that the list has one row per RFEFApp value and reads the
 * first row's two texts. It then taps the second row and checks that an ACTION_VIEW intent for a
 * store page was started, reading it from the shadow application's queue of started activities.
 */
package com.velvenex.ecuador.modules.otherapps

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.RFEFApp
import com.velvenex.ecuador.modules.main.FragmentType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class OtherAppsTest {

    @Test
    fun theLastLeftRowListsTheOtherAppsAndATapOpensItsStorePage() {
        val main = AppLauncher.start()
        // Unlike the other menu tests, this one does not wait for the menu to fill before counting
        // back from its size.
        AppLauncher.perform(main, "leftItem:${main.leftMenuAdapter!!.items.size - 1}")
        assertEquals(FragmentType.OtherApps, main.fragmentType)
        val list = main.findViewById<RecyclerView>(R.id.otherAppsRecyclerView)
        // The adapter count is tied to the RFEFApp enum, so adding or removing a value changes the
        // expected row count.
        assertEquals(RFEFApp.values().size, list.adapter?.itemCount)
        assertEquals(listOf("RFEF Actas", "Genera actas desde tu móvil"), AppLauncher.texts(list.getChildAt(0)))
        list.getChildAt(1).findViewById<View>(R.id.appContainerView).performClick()
        // nextStartedActivity returns the next queued intent and removes it from the queue. If the
        // tap started nothing, the result is null and the next line fails.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("market://details?id=com.velvenex.rfefformacion", started.dataString)
    }
}
