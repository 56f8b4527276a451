/*
 * Caches the views of one recycler_goalkeeper row for GoalkeepersAdapter, which sets their
 * colours, text, images and click listeners on each bind. The fields fall into groups: the folded
 * card header, the unfolded statistics area with its labels and icons, the two "more info" tap
 * targets and the thumbnails.
 */
package com.velvenex.ecuador.modules.competitions.stats

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout


class GoalkeepersViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    // Each view of recycler_goalkeeper is looked up once per holder. Binds then reuse these fields
    // and skip repeated lookups.
    val unfoldedContainerView1: View = view.findViewById(R.id.unfoldedContainerView1)
    val playerImageView: ImageView = view.findViewById(R.id.playerImageView)
    val playerTextView: TextView = view.findViewById(R.id.playerTextView)
    val teamImageView: ImageView = view.findViewById(R.id.teamImageView)
    val teamTextView: TextView = view.findViewById(R.id.teamTextView)
    val coephicientTextView: TextView = view.findViewById(R.id.coephicientTextView)
    /**
     * The adapter calls expand and collapse on this view, with or without animation, to show a
     * row's fold state.
     */
    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)
    val lowContainerView: View = view.findViewById(R.id.lowContainerView)
    val separatorView: View = view.findViewById(R.id.separatorView)

    /**
     * The adapter fills these with matchesPlayed, minutesPlayed and concededGoals as plain
     * numbers.
     */
    val playedGamesTextView: TextView = view.findViewById(R.id.playedGamesTextView)
    val minutesTextView: TextView = view.findViewById(R.id.minutesTextView)
    val concededGoalsTextView: TextView = view.findViewById(R.id.concededGoalsTextView)

    /**
     * Taps here invoke the adapter's playerSelection and teamSelection callbacks.
     */
    val morePlayerInfoView: View = view.findViewById(R.id.morePlayerInfoView)
    val moreTeamInfoView: View = view.findViewById(R.id.moreTeamInfoView)

    val playerThumbnailImageView: ImageView = view.findViewById(R.id.playerThumbnailImageView)
    val teamThumbnailImageView: ImageView = view.findViewById(R.id.teamThumbnailImageView)

    /**
     * The labels and icons are tinted with the adapter's pseudoTintColor. The two icons are tinted
     * through their current drawables.
     */
    val playedAuxTextView: TextView = view.findViewById(R.id.playedAuxTextView)
    val minutesAuxTextView: TextView = view.findViewById(R.id.minutesAuxTextView)
    val minutesImageView: ImageView = view.findViewById(R.id.minutesImageView)
    val concededGoalsAuxTextView: TextView = view.findViewById(R.id.concededGoalsAuxTextView)
    val concededGoalsImageView: ImageView = view.findViewById(R.id.concededGoalsImageView)

    val playerInfoTextView: TextView = view.findViewById(R.id.playerInfoTextView)
    val teamInfoTextView: TextView = view.findViewById(R.id.teamInfoTextView)
}
