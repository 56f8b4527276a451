package com.velvenex.ecuador.modules.wannasee

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.MapView
import com.ramotion.fluidslider.FluidSlider
import com.velvenex.ecuador.AppLauncher
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.WannaSeeMatch
import com.velvenex.ecuador.entities.room.FootballDatabase
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "es-w411dp-h891dp")
class WannaSeeTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Coliseo Rumiñahui, Quito: the youth futsal tournament plays there and 7 km away every day. */
    private val quito = -0.2386 to -78.5128

    @Before
    fun freshState() {
        FootballDatabase.destroyInstance()
        RestRepository.getInstance().seasonCompetitions = null
        app.prefs.edit().putBoolean("HomeFragmentHelpShowed", true).putBoolean("wannaSeeFragmentHelpShowed", true).commit()
    }

    /** The device at [at] (with the location permission unless [granted] is false), from the start to the left menu's wanna see row. */
    private fun open(at: Pair<Double, Double>, granted: Boolean = true): Pair<MainActivity, View> {
        if (granted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = at.first
            longitude = at.second
            time = System.currentTimeMillis()
        })
        val main = AppLauncher.start()
        AppLauncher.waitFor { main.leftMenuAdapter?.items?.size ?: 0 > 11 }
        AppLauncher.perform(main, "leftItem:4")
        val fragment = main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!
        assertEquals(FragmentType.WannaSee.name, fragment.tag)
        if (granted) AppLauncher.waitFor { list(fragment.requireView()).adapter != null || fragment.requireView().findViewById<View>(R.id.emptyStateContainerView).isShown }
        return main to fragment.requireView()
    }

    private fun list(view: View) = view.findViewById<RecyclerView>(R.id.wannaSeeMatchesRecyclerView)

    /** The matches the list shows (category headers left out). */
    private fun shown(view: View): List<WannaSeeMatch> = when (val adapter = list(view).adapter) {
        is WannaSeeCategoryAdapter -> adapter.matches.filter { !it.isHeader }
        is WannaSeeDistanceAdapter -> adapter.matches
        else -> emptyList()
    }

    private fun toast(id: Int, vararg args: Any) = assertEquals(String.format(app.getString(id), *args), ShadowToast.getTextOfLatestToast())

    @Test
    fun nearbyMatchesOnTheMapAndInTheListByCategoryOrByDistance() {
        val (main, view) = open(quito)
        val adapter = list(view).adapter as WannaSeeCategoryAdapter
        // Grouped: each competition's header, then its matches.
        var header = ""
        adapter.matches.forEach { if (it.isHeader) header = it.competitionName() else assertEquals(header, it.fullCompetitionName()) }
        assertTrue(adapter.matches.first().isHeader)
        val map = view.findViewById<MapView>(R.id.mapsView).map!!
        // The map marks every match in the hours and distance, the list the nearest 25 of them.
        assertTrue(map.markers.map { it.position.latitude to it.position.longitude }.containsAll(shown(view).map { it.latitude() to it.longitude() }))
        assertTrue(map.markers.size >= shown(view).size)
        assertTrue(AppLauncher.texts(view).contains("~ 0,00 km"))

        AppLauncher.perform(main, "click:sortImageView")
        val byDistance = shown(view)
        assertTrue(list(view).adapter is WannaSeeDistanceAdapter)
        assertEquals(byDistance.map { it.distance }.sorted(), byDistance.map { it.distance })
    }

    @Test
    fun hoursAndDistanceFilterTheList() {
        val (main, view) = open(quito)
        AppLauncher.perform(main, "click:hoursImageView")
        val in24 = shown(view)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time
        assertTrue(in24.isNotEmpty() && in24.all { it.datee().before(tomorrow) })
        toast(R.string.showing_filtered_matches, "24", "25")

        AppLauncher.perform(main, "click:hoursImageView")
        val in48 = shown(view)
        assertTrue(in48.size > in24.size)
        toast(R.string.showing_filtered_matches, "48", "25")

        // The slider to 5 km: only the coliseo where the device is.
        AppLauncher.perform(main, "click:distanceTextView")
        val slider = view.findViewById<FluidSlider>(R.id.fluidSlider)
        assertEquals(View.VISIBLE, slider.visibility)
        slider.position = 4.5f / 49
        slider.endTrackingListener!!.invoke()
        AppLauncher.settle()
        assertEquals("5 km", view.findViewById<TextView>(R.id.distanceTextView).text.toString())
        assertEquals(View.GONE, slider.visibility)
        val near = shown(view)
        assertTrue(near.isNotEmpty() && near.size < in48.size)
        assertTrue(near.all { it.distance < 5 && it.latitude() == quito.first })
        toast(R.string.showing_filtered_matches, "48", "5")
    }

    @Test
    fun moreThan25MatchesShowTheNearest25() {
        val (main, view) = open(quito)
        assertEquals(25, shown(view).size)
        // Round the hours back to 72: the toast says only 25 are shown.
        repeat(3) { AppLauncher.perform(main, "click:hoursImageView") }
        toast(R.string.showing_only_25_category_matches, "72", "25")
        AppLauncher.perform(main, "click:sortImageView")
        repeat(3) { AppLauncher.perform(main, "click:hoursImageView") }
        toast(R.string.showing_only_25_distance_matches, "72", "25")
        val nearest = shown(view)
        assertEquals(25, nearest.size)
        // The two coliseos (0 and 7 km) hold 27 matches in any 72 hours: nothing farther makes the 25.
        assertTrue(nearest.all { it.distance < 8 })
    }

    @Test
    fun noMatchesNearShowTheEmptyState() {
        val (_, view) = open(-0.7393 to -90.3138) // Galápagos
        assertTrue(view.findViewById<View>(R.id.emptyStateContainerView).isShown)
        assertEquals(View.GONE, list(view).visibility)
        assertEquals(String.format(app.getString(R.string.no_near_matches), "72", 25),
                view.findViewById<TextView>(R.id.emptyStateDescriptionView).text.toString())
    }

    @Test
    fun permissionDeniedGoesBackHome() {
        val (main, _) = open(quito, granted = false)
        AppLauncher.waitFor { shadowOf(main).lastRequestedPermission != null }
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // The user says no.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        AppLauncher.waitFor { main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag == FragmentType.Home.name }
        assertEquals(app.getString(R.string.permission_required_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(FragmentType.Home.name, main.supportFragmentManager.findFragmentById(R.id.fragmentContainer)?.tag)
    }
}
