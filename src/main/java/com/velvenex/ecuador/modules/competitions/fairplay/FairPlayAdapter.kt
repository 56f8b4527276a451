/*
 * Binds fair-play standings to expandable RecyclerView rows. The set of unfolded positions is kept
 * in unfoldedIndexes. onBindViewHolder first restores each row's expanded or collapsed state and
 * its matching background from that set, then fills the team data. Tapping the header or the
 * expanded area flips the position in the set, runs expand or collapse, and calls
 * notifyItemChanged so the row rebinds. The dark or light theme is read once at construction, and
 * all colors and drawables follow from it. The more-info button hands the holder and team to the
 * teamSelection callback.
 */
package com.velvenex.ecuador.modules.competitions.fairplay

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.helpers.ThemeHelper

class FairPlayAdapter(
    private val context:Context,
    var teams: List<FairPlayTeam>,
    val teamSelection: (FairPlayViewHolder, FairPlayTeam) -> Unit,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<FairPlayViewHolder>() {

    /**
     * Positions, not team identities, so the set only stays meaningful while teams keeps the same
     * order; resetFairPlay clears it for that reason.
     */
    private val unfoldedIndexes = HashSet<Int>()

    /**
     * Read only once, so a theme change needs a new adapter to take effect.
     */
    private var isDark: Boolean = ThemeHelper.isDark(context)

    /**
     * Primary text color: almostGray on dark, almostBlack on light. pseudoTintColor below is the
     * reverse pairing and is used for secondary text.
     */
    private var tintColor = ContextCompat.getColor(
        context,
        if (isDark)
        R.color.almostGray
        else R.color.almostBlack)

    private var pseudoTintColor = ContextCompat.getColor(
        context,
        if (isDark) R.color.almostBlack else R.color.almostGray
    )

    override fun getItemCount(): Int {
        return teams.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FairPlayViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_fair_play, parent, false)
        return FairPlayViewHolder(view)
    }

    override fun onBindViewHolder(holder: FairPlayViewHolder, position: Int) {

        // Restores state on every bind because holders are recycled. These calls pass false, while
        // the click handlers call expand() and collapse() with no argument.
        if (unfoldedIndexes.contains(position)) {
            holder.expandedView.expand(false)
            holder.unfoldedContainerView1.setBackgroundResource(
                if(isDark)
                R.drawable.match_background_unfolded
                else R.drawable.match_background_unfolded_light
            )
        } else {
            holder.expandedView.collapse(false)
            holder.unfoldedContainerView1.setBackgroundResource(
                if(isDark)
                R.drawable.match_background
                else R.drawable.match_background_light
            )
        }
        holder.teamImageView.setBackgroundResource(
            if(isDark)
                R.drawable.player_background
            else R.drawable.player_background_light
        )

        holder.teamTextView.setTextColor(tintColor)
        holder.pointsTextView.setTextColor(tintColor)

        holder.expandedView.setBackgroundResource(
            if(isDark)
                R.drawable.match_unfolded_white
            else R.drawable.match_unfolded_black
        )
        holder.lowContainerView.setBackgroundResource(
            if(isDark)
                R.drawable.bottom_buttons_expanded
            else R.drawable.bottom_buttons_expanded_light
        )
        holder.moreInfoView.setBackgroundResource(
            if(isDark)
                R.drawable.cardview_aux_button_background
            else R.drawable.cardview_aux_button_background_light
        )

        holder.playedMatchesAuxTextView.setTextColor(pseudoTintColor)
        holder.coephicientAuxTextView.setTextColor(pseudoTintColor)

        holder.playedMatchesTextView.setTextColor(pseudoTintColor)
        holder.coephicientTextView.setTextColor(pseudoTintColor)
        holder.infoTextView.setTextColor(pseudoTintColor)

        val team = teams[position]

        val teamOptions = RequestOptions()
            .error(R.drawable.default_team_circular)
            .placeholder(R.drawable.default_team_circular)
            .apply(RequestOptions.circleCropTransform())

        val miniTeamOptions = RequestOptions()
            .error(R.drawable.default_team_mini_circular)
            .placeholder(R.drawable.default_team_mini_circular)
            .apply(RequestOptions.circleCropTransform())

        // A null URL, or one containing "sinescudo", shows the bundled default crests; any other
        // URL loads with circle crop, using those defaults as placeholder and error images.
        val imageUrl = team.image

        if(imageUrl != null)
        {
            if(!imageUrl.contains("sinescudo"))
            {
                Glide.with(context)
                    .load(imageUrl).apply(miniTeamOptions)
                    .into(holder.teamThumbnailImageView)

                Glide.with(context)
                    .load(imageUrl).apply(teamOptions)
                    .into(holder.teamImageView)
            }
            else
            {
                Glide.with(context)
                    .load(R.drawable.default_team_mini_circular)
                    .into(holder.teamThumbnailImageView)

                Glide.with(context)
                    .load(R.drawable.default_team_circular)
                    .into(holder.teamImageView)
            }
        }
        else
        {
            Glide.with(context)
                .load(R.drawable.default_team_mini_circular)
                .into(holder.teamThumbnailImageView)

            Glide.with(context)
                .load(R.drawable.default_team_circular)
                .into(holder.teamImageView)
        }

        // Fills the classification_name format resource with the team position first and the name
        // second.
        holder.teamTextView.text = String.format(context.getString(R.string.classification_name), team.position, team.name())

        // Uses the default locale, so 12.5 shows as "12.50", or "12,50" in locales that use a
        // decimal comma.
        holder.pointsTextView.text = String.format("%.2f", team.points)

        holder.coephicientTextView.text = String.format("%.2f", team.coephicient)

        holder.playedMatchesTextView.text = team.matchesPlayed.toString()

        // Toggles the set before notifyItemChanged, so the rebind sees the new state and picks the
        // matching background. The lambda uses the position captured at bind time.
        holder.unfoldedContainerView1.setOnClickListener {
            if (unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                holder.expandedView.collapse()
                notifyItemChanged(position)
            }
            else {
                unfoldedIndexes.add(position)
                holder.expandedView.expand()
                notifyItemChanged(position)
            }
        }

        holder.expandedView.setOnClickListener {
            if (unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                holder.expandedView.collapse()
                notifyItemChanged(position)
            }
            else {
                unfoldedIndexes.add(position)
                holder.expandedView.expand()
                notifyItemChanged(position)
            }
        }

        holder.moreInfoView.setOnClickListener { teamSelection(holder, team) }
    }

    /**
     * Replaces the data and forgets all unfolded rows, then redraws everything.
     */
    fun resetFairPlay(teams: List<FairPlayTeam>) {
        this.teams = teams
        unfoldedIndexes.clear()
        notifyDataSetChanged()
    }

    /**
     * Only changes the set and does not notify, so the caller has to refresh or animate the row
     * itself for the change to show.
     */
    fun registerToggle(position: Int) {
        if (unfoldedIndexes.contains(position)) {
            registerFold(position)
        } else {
            registerUnfold(position)
        }
    }

    private fun registerFold(position: Int) {
        unfoldedIndexes.remove(position)
    }

    private fun registerUnfold(position: Int) {
        unfoldedIndexes.add(position)
    }
}
