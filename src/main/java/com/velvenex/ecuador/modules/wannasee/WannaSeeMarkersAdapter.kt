/*
 * Fills the map info window for a match marker with the match's competition, team names, date and
 * two circular team crests. The map asks for a view through getInfoWindow or getInfoContents, and
 * both render into the one layout inflated at construction. render finds the match through
 * markersMap, falling back to the matches list, and then starts one Glide load per crest. Glide
 * finishes these loads later, so each listener asks the marker to redraw. The redraw runs render
 * again, and a crest that then comes from memory cache does not ask for another redraw.
 */
package com.velvenex.ecuador.modules.wannasee

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.WannaSeeMatch

class WannaSeeMarkersAdapter(val activity: Activity, private val matches: List<WannaSeeMatch>?, private val markersMap: Map<Marker, WannaSeeMatch>?) :
    GoogleMap.InfoWindowAdapter {

    /**
     * Inflated once with no parent and reused for every marker, so each render overwrites the
     * fields the last one set.
     */
    private val markerView = LayoutInflater.from(activity).inflate(R.layout.marker_wanna_see, null)

    /**
     * The map calls getInfoWindow first, and a non-null view here replaces the whole default
     * window frame, so getInfoContents is normally not reached.
     */
    override fun getInfoWindow(marker: Marker): View? = markerView.apply {
        render(marker, this)
    }

    override fun getInfoContents(marker: Marker): View? = markerView.apply {
        render(marker, this)
    }

    private fun render(marker: Marker, view: View) {
        val tvCompetionName: TextView = view.findViewById(R.id.competitionNameTextView)
        val tvDate: TextView = view.findViewById(R.id.dateTextView)
        val localTeamIv: ImageView = view.findViewById(R.id.localTeamImageView)
        val visitorTeamIv: ImageView = view.findViewById(R.id.visitorTeamImageView)
        val tvLocalTeam: TextView = view.findViewById(R.id.localTeamTextView)
        val tvVisitorTeam: TextView = view.findViewById(R.id.visitorTeamTextView)
        // Unmapped markers are matched by their position
        val match = markersMap?.get(marker) ?: matches?.firstOrNull {
            // Exact Double equality, so the marker must sit on the very coordinates the match
            // reports, not just near them.
            it.latitude() == marker.position.latitude &&
                    it.longitude() == marker.position.longitude
        }
        // If neither lookup finds a match, nothing is written and the shared view keeps what the
        // previous render put there.
        match?.let {
            tvCompetionName.text = it.fullCompetitionName()

            // One options object serves both crests: a failed load shows the default crest, and
            // every loaded image is cropped to a circle.
            val requestOptions = RequestOptions().error(R.drawable.default_team_circular)
                .apply (RequestOptions.circleCropTransform())

            Glide
                .with(activity)
                .load(it.localImageUrl)
                .apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide go on and put the error drawable into the
                        // target.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The crest is set on the view right away. The view then holds it when the
                        // map takes its next snapshot.
                        if (resource != null) {
                            localTeamIv.setImageDrawable(resource)
                        } else {
                            localTeamIv.setImageResource(R.drawable.default_team_circular)
                        }
                        // The info window is a snapshot, so redraw it once an image arrives
                        // asynchronously.
                        if (dataSource != DataSource.MEMORY_CACHE) localTeamIv.post { if (marker.isInfoWindowShown) marker.showInfoWindow() }
                        // False leaves Glide free to also set the resource on the target as usual.
                        return false
                    }
                })
                .into(localTeamIv)

            Glide
                .with(activity)
                .load(it.visitorImageUrl)
                .apply(requestOptions)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource != null) {
                            visitorTeamIv.setImageDrawable(resource)
                        } else {
                            visitorTeamIv.setImageResource(R.drawable.default_team_circular)
                        }
                        // Each crest asks for its own redraw, so two fresh downloads can redraw
                        // the window twice.
                        if (dataSource != DataSource.MEMORY_CACHE) visitorTeamIv.post { if (marker.isInfoWindowShown) marker.showInfoWindow() }
                        return false
                    }
                })
                .into(visitorTeamIv)

            // These texts are set while both image loads are still running, so the first snapshot
            // already shows names and date.
            tvLocalTeam.text = it.localName()
            tvVisitorTeam.text = it.visitorName()
            tvDate.text = it.matchDate()
        }
    }

}
