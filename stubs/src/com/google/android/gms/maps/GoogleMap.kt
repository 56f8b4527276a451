// Stand-in for Google Maps' GoogleMap, OnMapReadyCallback, CameraUpdate and CameraUpdateFactory: a map
// that keeps its markers, camera, type and info window, and has its MapView draw them plainly;
// play-services-maps needs Google Play services, which this host has not.
package com.google.android.gms.maps

import android.view.View
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/**
 * Map calls change the markers, camera and info window kept here, then have the MapView redraw. A
 * marker's own showInfoWindow routes back into this map through the callback passed to its
 * constructor.
 */
interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class CameraUpdate internal constructor(internal val target: LatLng, internal val zoom: Float?, internal val bounds: LatLngBounds?, internal val padding: Int)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom, null, 0)

    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate(bounds.center, null, bounds, padding)
}

class GoogleMap internal constructor(private val mapView: MapView) {

    interface InfoWindowAdapter {
        fun getInfoWindow(marker: Marker): View?
        fun getInfoContents(marker: Marker): View?
    }

    fun interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    var mapType: Int = MAP_TYPE_NORMAL
    var isMyLocationEnabled: Boolean = false
    val markers: List<Marker> get() = markerList
    var cameraTarget: LatLng = LatLng(0.0, 0.0)
        private set
    var cameraZoom: Float = 2f
        private set
    /** The info window shown, as the adapter made it. */
    var infoWindow: View? = null
        private set

    private val markerList = mutableListOf<Marker>()
    private var infoWindowAdapter: InfoWindowAdapter? = null
    private var markerClickListener: OnMarkerClickListener? = null

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position ?: error("MarkerOptions without position"), options.title, options.icon) { showInfoWindow(it) }
        markerList.add(marker)
        mapView.invalidate()
        return marker
    }

    fun clear() {
        markerList.clear()
        hideInfoWindow()
        mapView.invalidate()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        update.zoom?.let { cameraZoom = it }
        val bounds = update.bounds
        // Before the view is laid out, this stub only recentres and keeps the old zoom, where
        // Google Maps throws IllegalStateException.
        if (bounds != null && mapView.width > 2 * update.padding && mapView.height > 2 * update.padding) {
            // The largest zoom at which the bounds fit in the view less its padding (256 px per world at zoom 0).
            val lngSpan = max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6)
            val latSpan = max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6)
            val zx = ln((mapView.width - 2 * update.padding) * 360.0 / (256 * lngSpan)) / ln(2.0)
            val zy = ln((mapView.height - 2 * update.padding) * 180.0 / (256 * latSpan)) / ln(2.0)
            cameraZoom = min(min(zx, zy), MAX_ZOOM.toDouble()).toFloat()
        }
        mapView.invalidate()
    }

    fun setInfoWindowAdapter(adapter: InfoWindowAdapter?) {
        infoWindowAdapter = adapter
    }

    /**
     * This stub only stores the listener and never calls it, unlike Google Maps, which calls it on
     * a marker tap.
     */
    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    private fun showInfoWindow(marker: Marker) {
        hideInfoWindow()
        val view = infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) } ?: return
        marker.isInfoWindowShown = true
        infoWindow = view
        mapView.showInfoWindow(view)
    }

    private fun hideInfoWindow() {
        markerList.forEach { it.isInfoWindowShown = false }
        infoWindow = null
        mapView.showInfoWindow(null)
    }

    companion object {
        const val MAP_TYPE_NORMAL = 1
        const val MAP_TYPE_HYBRID = 4
        private const val MAX_ZOOM = 21f
    }
}
