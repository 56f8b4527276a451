/*
 * Looks up every view of the recycler_admonition row once by id when the holder is created.
 * AdmonitionsAdapter can then restyle and refill these views on each bind without searching the
 * layout again.
 */
package com.velvenex.ecuador.modules.competitions.stats

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

class AdmonitionsViewHolder(view: View):RecyclerView.ViewHolder(view)
{
    /**
     * Header area. The adapter swaps its background between folded and unfolded drawables, and
     * tapping it toggles the row.
     */
    val unfoldedContainerView1:View = view.findViewById(R.id.unfoldedContainerView1)
    val playerImageView:ImageView = view.findViewById(R.id.playerImageView)
    val playerTextView:TextView = view.findViewById(R.id.playerTextView)
    val teamImageView:ImageView = view.findViewById(R.id.teamImageView)
    val teamTextView:TextView = view.findViewById(R.id.teamTextView)
    val totalAdmonitionsTextView: TextView = view.findViewById(R.id.totalAdmonitionsTextView)
    /**
     * The adapter expands or collapses this section on each bind from its unfoldedIndexes set, and
     * tapping it toggles the row as well.
     */
    val expandedView:ExpandableLayout = view.findViewById(R.id.expandedView)
    val lowContainerView: View = view.findViewById(R.id.lowContainerView)
    val yellowCardsTextView: TextView = view.findViewById(R.id.yellowCardsTextView)
    val doubleYellowCardsTextView: TextView = view.findViewById(R.id.doubleYellowCardsTextView)
    val redCardsTextView: TextView = view.findViewById(R.id.redCardsTextView)
    /**
     * Taps on these two views pass the bound admonition to the adapter's player and team
     * callbacks.
     */
    val morePlayerInfoView: View = view.findViewById(R.id.morePlayerInfoView)
    val moreTeamInfoView: View = view.findViewById(R.id.moreTeamInfoView)
    val playerThumbnailImageView:ImageView = view.findViewById(R.id.playerThumbnailImageView)
    val teamThumbnailImageView:ImageView = view.findViewById(R.id.teamThumbnailImageView)
    /**
     * The Aux text views only receive a color from the adapter and never any text, so their
     * wording comes from the layout.
     */
    val yellowCardsAuxTextView: TextView = view.findViewById(R.id.yellowCardsAuxTextView)
    val doubleYellowCardsAuxTextView: TextView = view.findViewById(R.id.doubleYellowCardsAuxTextView)
    val redCardsAuxTextView: TextView = view.findViewById(R.id.redCardsAuxTextView)
    val playerInfoTextView: TextView = view.findViewById(R.id.playerInfoTextView)
    val teamInfoTextView: TextView = view.findViewById(R.id.teamInfoTextView)
}
