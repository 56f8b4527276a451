/*
 * Keeps references to the views of one fair-play row, found once when the holder is built so the
 * adapter can fill them without searching the layout again on each bind. FairPlayFragment's tap
 * callback reads teamImageView and teamTextView to give them transition names before passing them
 * to its listener.
 */
package com.velvenex.ecuador.modules.competitions.fairplay

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

class FairPlayViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up as ConstraintLayout but exposed only as View, as is lowContainerView, so callers
     * can use only View members on them.
     */
    val unfoldedContainerView1: View =
        view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView1)
    val teamImageView: ImageView = view.findViewById(R.id.teamImageView)
    val teamTextView: TextView = view.findViewById(R.id.teamTextView)
    val pointsTextView: TextView = view.findViewById(R.id.pointsTextView)
    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)
    val lowContainerView: View =
        view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    val playedMatchesTextView: TextView = view.findViewById(R.id.playedMatchesTextView)
    val coephicientTextView: TextView = view.findViewById(R.id.coephicientTextView)
    val moreInfoView: View = view.findViewById(R.id.moreInfoView)
    val teamThumbnailImageView: ImageView = view.findViewById(R.id.teamThumbnailImageView)
    val playedMatchesAuxTextView: TextView = view.findViewById(R.id.playedMatchesAuxTextView)
    val coephicientAuxTextView: TextView = view.findViewById(R.id.coephicientAuxTextView)
    val infoTextView: TextView = view.findViewById(R.id.infoTextView)

}
