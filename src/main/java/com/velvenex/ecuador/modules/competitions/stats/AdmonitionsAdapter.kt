/*
 * Binds a list of Admonition records to expandable rows. Each row shows player and team images and
 * names, a total count, and yellow, double-yellow and red card counts. The set of open rows is
 * kept in unfoldedIndexes as adapter positions. onBindViewHolder reads that set to choose the
 * expanded or collapsed state and the header background, and the tap handlers flip the set and ask
 * for the row to be rebound. Theme colors are resolved once at construction, resetAdmonitions
 * swaps the data and clears all open state, and taps on the info areas go to the two callbacks.
 */
package com.velvenex.ecuador.modules.competitions.stats

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * teamSelection and playerSelection receive the bound holder and its admonition when the team or
 * player info area is tapped; the adapter itself only forwards the tap.
 */
class AdmonitionsAdapter(
        private val context: Context,
        var admonitions: List<Admonition>,
        val teamSelection:(AdmonitionsViewHolder, Admonition) -> Unit,
        val playerSelection:(AdmonitionsViewHolder, Admonition) -> Unit,
        val recyclerView: RecyclerView
                         ):RecyclerView.Adapter<AdmonitionsViewHolder>() {

    /**
     * Positions of rows that are currently expanded. It is keyed by position rather than by
     * record, so it has to be emptied whenever the list is replaced.
     */
    private val unfoldedIndexes = HashSet<Int>()
    private val auxBackground2 = ContextCompat.getColor(context, R.color.auxBackground2)
    private val auxBackground2Light = ContextCompat.getColor(context, R.color.auxBackground2Light)

    /**
     * Read once here. Every theme-dependent color and drawable chosen below follows this value for
     * the adapter's whole lifetime.
     */
    private val isDark = ThemeHelper.isDark(context)
    /**
     * tintColor and pseudoTintColor are mirror images: main labels get almostGray on dark and
     * almostBlack on light, while card counts and info labels get the opposite pair.
     */
    private val tintColor = ContextCompat.getColor(context, if(isDark) R.color.almostGray else R.color.almostBlack)
    private val pseudoTintColor = ContextCompat.getColor(context, if(isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount() = admonitions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):AdmonitionsViewHolder {
        val row = LayoutInflater.from(context).inflate(R.layout.recycler_admonition, parent, false)
        return AdmonitionsViewHolder(row)
    }

    override fun onBindViewHolder(viewHolder: AdmonitionsViewHolder, position: Int) {

        // The state is restored from the set on every bind because holders are recycled. Without
        // this, a holder last used by an open row would show a closed row as open. Both branches
        // also reset the header background to match the state.
        if(unfoldedIndexes.contains(position)){
            viewHolder.expandedView.expand(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if(isDark) R.drawable.match_background_unfolded
                                                                else R.drawable.match_background_unfolded_light)
        } else {
            viewHolder.expandedView.collapse(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if(isDark) R.drawable.match_background
                                                                else R.drawable.match_background_light)
        }

        // Theme styling is reapplied on each bind rather than once in onCreateViewHolder.
        viewHolder.playerImageView.setBackgroundResource(if(isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.teamImageView.setBackgroundResource(if(isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.playerTextView.setTextColor(tintColor)
        viewHolder.teamTextView.setTextColor(tintColor)
        viewHolder.totalAdmonitionsTextView.setTextColor(tintColor)
        viewHolder.expandedView.setBackgroundResource(if(isDark) R.drawable.match_unfolded_white else R.drawable.match_unfolded_black)
        viewHolder.lowContainerView.setBackgroundResource(if(isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)
        viewHolder.morePlayerInfoView.setBackgroundColor(if(isDark) auxBackground2 else auxBackground2Light)
        viewHolder.moreTeamInfoView.setBackgroundColor(if(isDark) auxBackground2 else auxBackground2Light)

        viewHolder.yellowCardsAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.doubleYellowCardsAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.redCardsAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.yellowCardsTextView.setTextColor(pseudoTintColor)
        viewHolder.doubleYellowCardsTextView.setTextColor(pseudoTintColor)
        viewHolder.redCardsTextView.setTextColor(pseudoTintColor)
        viewHolder.playerInfoTextView.setTextColor(pseudoTintColor)
        viewHolder.teamInfoTextView.setTextColor(pseudoTintColor)

        val admonition = admonitions[position]

        // The full-size and mini variants differ only in their fallback drawable. Both crop to a
        // circle and show that fallback while loading and on error.
        val playerOptions = RequestOptions().error(R.drawable.default_player_circle)
                                            .placeholder(R.drawable.default_player_circle)
                                            .apply(RequestOptions.circleCropTransform())
        val playerMiniOptions = RequestOptions().error(R.drawable.default_player_mini_circle)
                                                .placeholder(R.drawable.default_player_mini_circle)
                                                .apply(RequestOptions.circleCropTransform())
        // A null image, or a URL containing DEFAULT.JPG, skips the remote load and puts the
        // bundled default drawables in place directly.
        if(admonition.image != null && admonition.image!!.contains("DEFAULT.JPG").not())
        {
            Glide.with(context).load(admonition.image).apply(playerMiniOptions).into(viewHolder.playerThumbnailImageView)
            Glide.with(context).load(admonition.image).apply(playerOptions).into(viewHolder.playerImageView)
        }
        else {
            Glide.with(context).load(R.drawable.default_player_mini_circle).into(viewHolder.playerThumbnailImageView)
            Glide.with(context).load(R.drawable.default_player_circle).into(viewHolder.playerImageView)
        }

        val teamOptions = RequestOptions().error(R.drawable.default_team_circular).placeholder(R.drawable.default_team_circular).apply(RequestOptions.circleCropTransform())
        val teamMiniOptions = RequestOptions().error(R.drawable.default_team_mini_circular).placeholder(R.drawable.default_team_mini_circular).apply(RequestOptions.circleCropTransform())
        // teamImage is used without a null check. URLs containing sinescudo fall back to the
        // bundled team drawables instead of being loaded.
        if(admonition.teamImage.contains("sinescudo").not())
        {
            Glide.with(context).load(admonition.teamImage).apply(teamMiniOptions).into(viewHolder.teamThumbnailImageView)
            Glide.with(context).load(admonition.teamImage).apply(teamOptions).into(viewHolder.teamImageView)
        }
        else {
            Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.teamThumbnailImageView)
            Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.teamImageView)
        }

        // scorer_text is filled with the ranking position and then the player's name, in that
        // order.
        viewHolder.playerTextView.text = String.format(context.getString(R.string.scorer_text),admonition.position, admonition.name())
        viewHolder.teamTextView.text = admonition.teamName()
        viewHolder.totalAdmonitionsTextView.text = admonition.admonitions.toString()
        // Listeners are reassigned on every bind, so a recycled holder calls back with the
        // admonition it currently shows.
        viewHolder.moreTeamInfoView.setOnClickListener{teamSelection(viewHolder, admonition)}
        viewHolder.morePlayerInfoView.setOnClickListener{playerSelection(viewHolder, admonition)}
        viewHolder.yellowCardsTextView.text = admonition.yellowCards.toString()
        viewHolder.doubleYellowCardsTextView.text = admonition.doubleYellowCards.toString()
        viewHolder.redCardsTextView.text = admonition.redCards.toString()

        // Flips this row's membership in unfoldedIndexes and calls expand or collapse, then calls
        // notifyItemChanged so onBindViewHolder reapplies the matching header background. The
        // position used is the one captured when this bind ran.
        viewHolder.unfoldedContainerView1.setOnClickListener {
            if(unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            }
            else {
                unfoldedIndexes.add(position)
                viewHolder.expandedView.expand()
                notifyItemChanged(position)
            }
        }

        // Same toggle as the header, so tapping the opened body also closes the row.
        viewHolder.expandedView.setOnClickListener {
            if(unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            }
            else {
                unfoldedIndexes.add(position)
                viewHolder.expandedView.expand()
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Open state is cleared together with the list, because the old positions would point at
     * different records in the new data. notifyDataSetChanged then rebinds every visible row.
     */
    fun resetAdmonitions(admonitions: List<Admonition>) {
        this.admonitions = admonitions
        unfoldedIndexes.clear()
        notifyDataSetChanged()
    }

    /**
     * Only updates the set; no view is changed and nothing is notified here, so the row shows its
     * new state at its next bind.
     */
    fun registerToggle(position: Int) {
        if(unfoldedIndexes.contains(position)) registerFold(position) else registerUnfold(position)
    }

    private fun registerFold(position: Int) {
        unfoldedIndexes.remove(position)
    }

    private fun registerUnfold(position: Int) {
        unfoldedIndexes.add(position)
    }
}
