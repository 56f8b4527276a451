// Stand-in for Google Maps' model classes (LatLng, LatLngBounds, MarkerOptions, Marker,
// BitmapDescriptor and its factory): plain values a map keeps; play-services-maps needs Google Play
// services, which this host has not.
package com.google.android.gms.maps.model

import android.graphics.Bitmap

data class LatLng(val latitude: Double, val longitude: Double)

class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {

    val center: LatLng get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder = apply { points.add(point) }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude }))
        }
    }
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap)
}

class MarkerOptions {
    internal var position: LatLng? = null
    internal var title: String? = null
    internal var icon: BitmapDescriptor? = null

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }
    fun title(text: String?): MarkerOptions = apply { title = text }
    fun icon(descriptor: BitmapDescriptor?): MarkerOptions = apply { icon = descriptor }
}

/** A marker on a map; showing its info window asks the map's info window adapter for the view. */
class Marker internal constructor(val position: LatLng, val title: String?, val icon: BitmapDescriptor?,
                                  private val onShowInfoWindow: (Marker) -> Unit) {
    var isInfoWindowShown: Boolean = false
        internal set

    fun showInfoWindow() = onShowInfoWindow(this)
}
