/*
 * Holds the views of one recycler_sanction row, found once when the holder is created.
 * SanctionsAdapter can then theme, fill and wire them on each bind without searching the view tree
 * again. All fields are read-only references that the adapter changes through their setters.
 */
package com.velvenex.ecuador.modules.competitions.stats

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

class SanctionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The adapter's click handler on this view folds and unfolds the card.
     */
    val unfoldedContainerView1: View = view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView1)
    val playerImageView: ImageView = view.findViewById<ImageView>(R.id.playerImageView)
    val playerTextView: TextView = view.findViewById<TextView>(R.id.playerTextView)
    val teamImageView: ImageView = view.findViewById<ImageView>(R.id.teamImageView)
    val teamTextView: TextView = view.findViewById<TextView>(R.id.teamTextView)
    /**
     * The adapter expands and collapses this view to match its unfoldedIndexes state.
     */
    val expandedView: ExpandableLayout = view.findViewById<ExpandableLayout>(R.id.expandedView)
    val reasonBackgroundView: View = view.findViewById<View>(R.id.reasonBackgroundView)
    val reasonTextView: TextView = view.findViewById<TextView>(R.id.reasonTextView)
    val articleTextView: TextView = view.findViewById<TextView>(R.id.articleTextView)
    val punishmentTextView: TextView = view.findViewById<TextView>(R.id.punishmentTextView)
    val morePlayerInfoView: View = view.findViewById<View>(R.id.morePlayerInfoView)
    val moreTeamInfoView: View = view.findViewById<View>(R.id.moreTeamInfoView)
    /**
     * Receives the small default crest when no team image is loaded; teamImageView receives the
     * full-size one.
     */
    val teamThumbnailImageView: ImageView = view.findViewById<ImageView>(R.id.teamThumbnailImageView)
    val playerThumbnailImageView: ImageView = view.findViewById<ImageView>(R.id.playerThumbnailImageView)
    val reasonAuxTextView: TextView = view.findViewById<TextView>(R.id.reasonAuxTextView)
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    /**
     * The adapter tints this view's drawable on each bind, so the layout must give it one.
     */
    val articleImageView: ImageView = view.findViewById<ImageView>(R.id.articleImageView)
    val articleAuxTextView: TextView = view.findViewById<TextView>(R.id.articleAuxTextView)
    val punishmentAuxTextView: TextView = view.findViewById<TextView>(R.id.punishmentAuxTextView)
    val playerInfoTextView: TextView = view.findViewById<TextView>(R.id.playerInfoTextView)
    val teamInfoTextView: TextView = view.findViewById<TextView>(R.id.teamInfoTextView)
}
