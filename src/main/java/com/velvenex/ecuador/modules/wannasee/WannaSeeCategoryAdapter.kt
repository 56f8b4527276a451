/*
 * Shows matches grouped under competition headers in one list, where each entry of matches is
 * either a header row or a match row, told apart by its isHeader flag. getItemViewType turns that
 * flag into 1 or 0, onCreateViewHolder inflates the header or match layout from it, and
 * onBindViewHolder fills whichever holder it is given. The sticky-header callbacks find the header
 * above a row by walking back through matches, then bind it with the same styling as in-list
 * headers. Match rows show the straight-line distance from the given location and pass the tapped
 * match to matchPicked.
 */
package com.velvenex.ecuador.modules.wannasee

import android.app.Activity
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.gms.maps.model.LatLng
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.WannaSeeMatch
import com.velvenex.ecuador.helpers.StickHeaderItemDecoration
import com.velvenex.ecuador.helpers.ThemeHelper
import java.util.Locale

class WannaSeeCategoryAdapter(private val activity: Activity, val matches: List<WannaSeeMatch>, private val matchPicked: (WannaSeeMatch) -> Unit, private val location: LatLng) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickHeaderItemDecoration.StickyHeaderInterface {

    /**
     * Read once at construction, so a theme switch after the adapter is built does not restyle its
     * rows.
     */
    private var isDark = ThemeHelper.isDark(activity)
    /**
     * Text colour for header titles; its dark and light choices are the reverse of those in
     * pseudoTintColor.
     */
    private var tintColor: Int = ContextCompat.getColor(activity, if (isDark) R.color.almostGray else R.color.almostBlack)
    private var pseudoTintColor: Int =
        ContextCompat.getColor(activity, if (isDark) R.color.almostBlack else R.color.almostGray)

    /**
     * 1 marks a header row and 0 a match row; onCreateViewHolder treats any value other than 0 as
     * a header.
     */
    override fun getItemViewType(position: Int) = if (matches[position].isHeader) 1 else 0

    /**
     * Walks back from itemPosition to the nearest header, e.g. with headers at 0 and 4, item 6
     * checks 6, 5 and 4 and returns 4; if no header is found down to 0, it falls back to 0.
     */
    override fun getHeaderPositionForItem(itemPosition: Int): Int {
        var headerPosition = itemPosition

        do {
            if (isHeader(headerPosition)) {
                return headerPosition
            }

            headerPosition--
        } while (headerPosition >= 0)

        return 0
    }

    /**
     * Styles the pinned header the same way onBindViewHolder styles header rows; the view must be
     * inflated from getHeaderLayout so both ids are present.
     */
    override fun bindHeaderData(header: View, headerPosition: Int) {
        val headerTextView = header.findViewById<TextView>(R.id.headerTextView)
        val backgroundView = header.findViewById<View>(R.id.backgroundView)
        backgroundView.setBackgroundResource(if (isDark) R.drawable.recycler_header_background else R.drawable.recycler_header_background_light)
        headerTextView.setTextColor(tintColor)
        headerTextView.text = matches[headerPosition].fullCompetitionName()
    }

    override fun isHeader(itemPosition: Int) = matches[itemPosition].isHeader

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val matchView: View?
        val toReturn: RecyclerView.ViewHolder
        when (viewType) {
            0 -> {
                matchView =
                    LayoutInflater.from(activity).inflate(R.layout.recycler_wanna_see, parent, false)
                toReturn = WannaSeeCategoryHolder(matchView)
            }
            else -> {
                matchView =
                    LayoutInflater.from(activity).inflate(R.layout.recycler_wanna_see_header, parent, false)
                toReturn = WannaSeeHeaderViewHolder(matchView)
            }
        }
        return toReturn
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val match = matches[position]

        // Holder types follow getItemViewType, so exactly one of the two branches below runs for
        // each row.
        if (viewHolder is WannaSeeCategoryHolder) {
            // Calculate the distance between my location and the game location
            val startPoint = Location("pos")
            startPoint.latitude = location.latitude
            startPoint.longitude = location.longitude

            val endPoint = Location("aux")
            endPoint.latitude = match.latitude()
            endPoint.longitude = match.longitude()
            val distance = startPoint.distanceTo(endPoint)

            // distanceTo gives metres; e.g. 12345.6 m becomes 12.3456 and, with the Spanish
            // locale's comma separator, is printed as "12,35", shown as "~ 12,35 km".
            val numberFmt = String.format(Locale("es", "ES"), "%.2f", (distance / 1000).toFloat())
            val numberFormatString = "~ $numberFmt km"

            viewHolder.vsTextView.text = numberFormatString

            // Team crests are circle-cropped, and a failed load shows the default crest instead;
            // Glide.with(activity) ties the request to the activity lifecycle.
            Glide.with(activity).load(match.localImageUrl).apply(
                RequestOptions().error(R.drawable.default_team_circular).apply(
                    RequestOptions.circleCropTransform()
                )
            ).into(viewHolder.localTeamImageView)

            Glide.with(activity).load(match.visitorImageUrl).apply(
                RequestOptions().error(R.drawable.default_team_circular).apply(
                    RequestOptions.circleCropTransform()
                )
            ).into(viewHolder.visitorTeamImageView)
            viewHolder.localTeamTextView.text = match.localName()
            viewHolder.visitorTeamTextView.text = match.visitorName()

            viewHolder.dateTextView.text = match.matchDate()
            // Cleared because the competition name is already shown by the header row above.
            viewHolder.competitionNameTextView.text = ""
            // Set on every bind, so a recycled view reports the match it currently shows, not the
            // one it was first bound to.
            viewHolder.wannaSeeMatchContainerView.setOnClickListener {
                matchPicked(match)
            }

        }
        if (viewHolder is WannaSeeHeaderViewHolder) {
            viewHolder.backgroundView.setBackgroundResource(if (isDark) R.drawable.recycler_header_background else R.drawable.recycler_header_background_light)
            viewHolder.headerTextView.setTextColor(tintColor)
            viewHolder.headerTextView.text = matches[position].fullCompetitionName()
        }
    }

    override fun getItemCount() = matches.size

    /**
     * Same layout as the header rows, so bindHeaderData finds backgroundView and headerTextView in
     * it.
     */
    override fun getHeaderLayout(headerPosition: Int): Int {
        return R.layout.recycler_wanna_see_header
    }
}
