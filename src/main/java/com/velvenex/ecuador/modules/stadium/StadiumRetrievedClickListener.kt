/*
 * Opens a retrieved stadium's location in an external app when tapped. A stored Maps link is tried
 * first with a plain view intent. Without one, valid coordinates become a geo URI sent only to the
 * Maps package. Otherwise an alert says the location is unavailable, and a missing handling app
 * also shows an alert.
 */
package com.velvenex.ecuador.modules.stadium

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Stadium
import com.velvenex.ecuador.helpers.DialogHelper

internal class StadiumRetrievedClickListener(private val context: Activity, private val fragment: StadiumFragment, private val stadium: Stadium) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The link wins even when coordinates are also present.
        if (stadium.googleMaps != null) {
            try {
                val i = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(stadium.googleMaps) }
                // With no package set, any app that handles the URI may respond, and
                // ActivityNotFoundException means none does.
                context.startActivity(i)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
                DialogHelper.instance.showOKAlert(context,
                        R.string.google_maps_not_available_title,
                        R.string.google_maps_not_available_description, R.drawable.ic_warning_circle)
            }
        } else if (stadium.longitude != null && stadium.latitude != null
                && stadium.longitude != 0.0 && stadium.latitude != 0.0) {
            // Fall back to coordinates in the Google Maps app
            try {
                // For example, latitude -2.19 and longitude -79.88 give
                // "geo:-2.19,-79.88?q=-2.19,-79.88", where q repeats the point as the query.
                val mapUri = Uri.parse("geo:" + stadium.latitude + "," + stadium.longitude + "?q=" + stadium.latitude + "," + stadium.longitude)
                val mapIntent = Intent(Intent.ACTION_VIEW, mapUri)
                // Restricting to this package means ActivityNotFoundException is thrown when that
                // app is not installed.
                mapIntent.setPackage("com.google.android.apps.maps")
                fragment.startActivity(mapIntent)
            } catch (e: ActivityNotFoundException) {
                DialogHelper.instance.showOKAlert(context,
                        R.string.google_maps_not_available_title,
                        R.string.google_maps_not_available_description, R.drawable.ic_warning_circle)
            } catch (e: Exception) {
                e.message
            }
        } else {
            DialogHelper.instance.showOKAlert(context,
                    R.string.location_not_available_title,
                    R.string.location_not_available_description, R.drawable.ic_warning_circle)
        }
    }
}
