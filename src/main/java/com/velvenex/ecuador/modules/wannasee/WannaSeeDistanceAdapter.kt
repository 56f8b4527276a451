/*
 * Lists matches in a flat list with a single row type, each row showing the straight-line distance
 * from location to the match, both team crests and names, the date and the competition name. Rows
 * use WannaSeeHolder, inflated from the same layout the category adapter uses for its match rows,
 * and a tap hands the match to matchPicked.
 */
package com.velvenex.ecuador.modules.wannasee

import android.app.Activity
import android.location.Location
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.WannaSeeMatch
import java.util.Locale

class WannaSeeDistanceAdapter(private val activity: Activity, val matches: List<WannaSeeMatch>, private val matchPicked: (WannaSeeMatch) -> Unit, private val location: LatLng) : RecyclerView.Adapter<WannaSeeHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WannaSeeHolder {
        val matchView = LayoutInflater.from(activity).inflate(R.layout.recycler_wanna_see, parent, false)
        return WannaSeeHolder(matchView)
    }

    override fun onBindViewHolder(viewHolder: WannaSeeHolder, position: Int) {
        // No header entries are expected here; every position is bound as a match.
        val match = matches[position]

        // Calculate the distance between my location and the game location
        val startPoint = Location("pos")
        startPoint.latitude = location.latitude
        startPoint.longitude = location.longitude

        val endPoint = Location("aux")
        endPoint.latitude = match.latitude()
        endPoint.longitude = match.longitude()
        val distance = startPoint.distanceTo(endPoint)

        // Metres from distanceTo become kilometres with two decimals and a comma separator, e.g.
        // 850 m is shown as "~ 0,85 km".
        val numberFmt = String.format(Locale("es", "ES"), "%.2f", (distance / 1000).toFloat())
        val numberFormatString = "~ $numberFmt km"

        viewHolder.vsTextView.text = numberFormatString
        // Loads the team images with Glide
        Glide.with(activity).load(match.localImageUrl).apply(
            RequestOptions().error(R.drawable.default_team_circular).apply(
                RequestOptions.circleCropTransform()
            )
        ).into(viewHolder.localTeamImageView)

        // A failed load shows the default crest, circle-cropped like the loaded ones.
        Glide.with(activity).load(match.visitorImageUrl).apply(
            RequestOptions().error(R.drawable.default_team_circular).apply(
                RequestOptions.circleCropTransform()
            )
        ).into(viewHolder.visitorTeamImageView)
        viewHolder.localTeamTextView.text = match.localName()
        viewHolder.visitorTeamTextView.text = match.visitorName()

        viewHolder.dateTextView.text = match.matchDate()
        // Unlike the category adapter, each row shows its own competition name because there are
        // no header rows.
        viewHolder.competitionNameTextView.text = match.fullCompetitionName()
        // Replaced on each bind, so recycled rows report the match they currently show.
        viewHolder.wannaSeeMatchContainerView.setOnClickListener {
            matchPicked(match)
        }
    }

    override fun getItemCount() = matches.size
}
