/*
 * Looks up every view of the recycler_scorer row once, when the holder is created, so each
 * ScorersAdapter bind reuses these references instead of searching the hierarchy again. The
 * adapter reads all of these fields while binding, and the container fields are exposed only as
 * View because the adapter just sets their backgrounds and click listeners.
 */
package com.velvenex.ecuador.modules.competitions.stats

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

class ScorersViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val playerImageView: ImageView = view.findViewById(R.id.playerImageView)
    val playerTextView: TextView = view.findViewById(R.id.scorerNameTextView)
    val teamTextView: TextView = view.findViewById(R.id.teamTextView)
    val goalsTextView: TextView = view.findViewById(R.id.goalsTextView)
    val teamImageView: ImageView = view.findViewById(R.id.teamImageView)

    /**
     * The explicit ConstraintLayout type argument is needed for the lookup, but the property is
     * widened to View because only View methods are used on it.
     */
    val unfoldedContainerView1: View = view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView1)
    /**
     * Typed as ExpandableLayout because the adapter calls expand and collapse on it, as well as
     * setting its background.
     */
    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)

    val morePlayerInfoView: View = view.findViewById(R.id.morePlayerInfoView)
    val moreTeamInfoView: View = view.findViewById(R.id.moreTeamInfoView)

    /**
     * The small thumbnails are filled separately from the large images, each with its own mini
     * default drawable.
     */
    val playerThumbnailImageView: ImageView = view.findViewById(R.id.playerThumbnailImageView)
    val teamThumbnailImageView: ImageView = view.findViewById(R.id.teamThumbnailImageView)

    val playerInfoTextView: TextView = view.findViewById(R.id.playerInfoTextView)
    val teamInfoTextView: TextView = view.findViewById(R.id.teamInfoTextView)
}
