/*
 * Holds references to one calendar row's views, each looked up by id once when the holder is
 * built, so code using the holder reads them directly. CalendarFragment's click callback uses the
 * local and visitor crest and name views as shared-element targets. Building a holder from a
 * layout that lacks any of these ids fails, because every property is declared non-null.
 */
package com.velvenex.ecuador.modules.competitions.calendar

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

class CalendarViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val unfoldedContainerView1: View = view.findViewById(R.id.unfoldedContainerView1)

    val localTeamImageView: ImageView = view.findViewById(R.id.localTeamImageView)
    val visitorTeamImageView: ImageView = view.findViewById(R.id.visitorTeamImageView)

    val localTeamTextView: TextView = view.findViewById(R.id.localTeamTextView)
    val visitorTeamTextView: TextView = view.findViewById(R.id.visitorTeamTextView)

    val vsTextView: TextView = view.findViewById(R.id.vsTextView)

    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)

    val lowContainerView: View = view.findViewById(R.id.lowContainerView)
    val moreLocalInfoView: View = view.findViewById(R.id.moreLocalInfoView)
    val moreVisitorInfoView: View = view.findViewById(R.id.moreVisitorInfoView)

    /**
     * These per-side thumbnails and info texts are separate views from the crest and name views
     * above.
     */
    val localThumbnailTeamImageView: ImageView = view.findViewById(R.id.localThumbnailTeamImageView)
    val visitorThumbnailTeamImageView: ImageView = view.findViewById(R.id.visitorThumbnailTeamImageView)

    val localTeamInfoTextView: TextView = view.findViewById(R.id.localTeamInfoTextView)
    val visitorTeamInfoTextView: TextView = view.findViewById(R.id.visitorTeamInfoTextView)

}
