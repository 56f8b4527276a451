// Stand-in for the fused location provider (LocationServices, FusedLocationProviderClient,
// LocationRequest, LocationCallback, LocationResult): reports the device's last known location from
// Android's LocationManager (the most recent of its enabled providers) to each callback, at once
// and then at the request's interval until removed, as long as there is one; play-services-location
// needs Google Play services, which this host has not.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}

class LocationRequest private constructor() {
    private var priority = PRIORITY_BALANCED_POWER_ACCURACY
    private var interval = 3600000L
    private var fastestInterval = 600000L

    fun setPriority(value: Int): LocationRequest = apply { priority = value }
    fun setInterval(millis: Long): LocationRequest = apply { interval = millis }
    fun setFastestInterval(millis: Long): LocationRequest = apply { fastestInterval = millis }

    internal val updateInterval: Long get() = interval

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        const val PRIORITY_BALANCED_POWER_ACCURACY = 102

        @JvmStatic
        fun create() = LocationRequest()
    }
}

class LocationResult(val locations: List<Location>) {
    val lastLocation: Location? get() = locations.lastOrNull()
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

class FusedLocationProviderClient internal constructor(context: Context) {

    private val locationManager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val requests = mutableMapOf<LocationCallback, Runnable>()

    fun requestLocationUpdates(request: LocationRequest?, callback: LocationCallback, looper: Looper?) {
        removeLocationUpdates(callback)
        val handler = Handler(looper ?: Looper.getMainLooper())
        val interval = (request ?: LocationRequest.create()).updateInterval
        val report = object : Runnable {
            override fun run() {
                if (requests[callback] !== this) return
                lastLocation()?.let { callback.onLocationResult(LocationResult(listOf(it))) }
                if (requests[callback] === this) handler.postDelayed(this, interval)
            }
        }
        requests[callback] = report
        handler.post(report)
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        requests.remove(callback)
    }

    private fun lastLocation(): Location? =
        locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
}
