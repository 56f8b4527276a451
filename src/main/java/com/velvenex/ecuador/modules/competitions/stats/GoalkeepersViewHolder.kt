package com.velvenex.ecuador.modules.competitions.stats

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

import kotlinx.android.synthetic.main.recycler_goalkeeper.view.*

class GoalkeepersViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    // Each view is looked up once per holder through the Kotlin synthetic accessors for
    // recycler_goalkeeper. Binds then reuse these fields and skip repeated lookups.
    val unfoldedContainerView1: View = view.unfoldedContainerView1
    val playerImageView: ImageView = view.playerImageView
    val playerTextView: TextView = view.playerTextView
    val teamImageView: ImageView = view.teamImageView
    val teamTextView: TextView = view.teamTextView
    val coephicientTextView: TextView = view.coephicientTextView
    // The adapter expands or collapses this layout, passing false to restore the state instantly
    // when a row is bound.
    val expandedView: ExpandableLayout = view.expandedView
    val lowContainerView: View = view.lowContainerView
    val separatorView: View = view.separatorView

    val playedGamesTextView: TextView = view.playedGamesTextView
    val minutesTextView: TextView = view.minutesTextView
    val concededGoalsTextView: TextView = view.concededGoalsTextView

    val morePlayerInfoView: View = view.morePlayerInfoView
    val moreTeamInfoView: View = view.moreTeamInfoView

    val playerThumbnailImageView: ImageView = view.playerThumbnailImageView
    val teamThumbnailImageView: ImageView = view.teamThumbnailImageView

    // These label and icon views get the secondary tint on each bind. The two icons are tinted
    // through their drawables.
    val playedAuxTextView: TextView = view.playedAuxTextView
    val minutesAuxTextView: TextView = view.minutesAuxTextView
    val minutesImageView: ImageView = view.minutesImageView
    val concededGoalsAuxTextView: TextView = view.concededGoalsAuxTextView
    val concededGoalsImageView: ImageView = view.concededGoalsImageView

    val playerInfoTextView: TextView = view.playerInfoTextView
    val teamInfoTextView: TextView = view.teamInfoTextView
}
