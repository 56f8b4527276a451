/*
 * Binds a list of Scorer entries into recycler rows. Each row shows player and team images, the
 * scorer's position and name, the team name, the goal count and a foldable section. Fold state is
 * kept as row positions in unfoldedIndexes, and onBindViewHolder reapplies it every time a row is
 * bound. Tapping the header or the expanded area flips the position, animates the section and
 * calls notifyItemChanged so the row's backgrounds are rebound. The two info buttons hand the
 * holder and scorer to the playerSelection and teamSelection callbacks. resetScorers swaps the
 * data and clears all fold state.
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
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.helpers.ThemeHelper

class ScorersAdapter(
        private val context: Context,
        var scorers: List<Scorer>,
        val teamSelection: (ScorersViewHolder, Scorer) -> Unit,
        val playerSelection: (ScorersViewHolder, Scorer) -> Unit,
        val recyclerView: RecyclerView) : RecyclerView.Adapter<ScorersViewHolder>() {

    /**
     * Holds adapter positions, not scorer identities, so this set is only meaningful for the list
     * it was built against.
     */
    private val unfoldedIndexes = HashSet<Int>()

    /**
     * Read once at construction, so a theme change after this point does not recolor rows already
     * handled by this adapter.
     */
    private var isDark = ThemeHelper.isDark(context)

    /**
     * The two tints are a swapped pair: in dark mode main text uses almostGray and button text
     * almostBlack, and in light mode it is the reverse.
     */
    private var tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private var pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)


    override fun getItemCount() = scorers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScorersViewHolder {
        return ScorersViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_scorer, parent, false))
    }

    /**
     * Recycled holders still carry the previous row's state, so every bind sets fold state,
     * backgrounds, colors, images and listeners again for this position.
     */
    override fun onBindViewHolder(viewHolder: ScorersViewHolder, position: Int) {
        if (unfoldedIndexes.contains(position)) {
            viewHolder.expandedView.expand(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        }
        else {
            viewHolder.expandedView.collapse(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background else R.drawable.match_background_light)
        }

        viewHolder.playerImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.teamImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)

        viewHolder.playerTextView.setTextColor(tintColor)
        viewHolder.teamTextView.setTextColor(tintColor)
        viewHolder.goalsTextView.setTextColor(tintColor)

        viewHolder.expandedView.setBackgroundResource(if (isDark) R.drawable.match_unfolded_white else R.drawable.match_unfolded_black)
        viewHolder.lowContainerView.setBackgroundResource(if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)

        viewHolder.morePlayerInfoView.setBackgroundResource(if (isDark) R.drawable.cardview_aux_button_2_background else R.drawable.cardview_aux_button_2_background_light)
        viewHolder.moreTeamInfoView.setBackgroundResource(if (isDark) R.drawable.cardview_aux_button_background else R.drawable.cardview_aux_button_background_light)

        viewHolder.playerInfoTextView.setTextColor(pseudoTintColor)
        viewHolder.teamInfoTextView.setTextColor(pseudoTintColor)


        val scorer = scorers[position]
        val playerOptions = RequestOptions()
                .error(R.drawable.default_player_circle)
                .placeholder(R.drawable.default_player_circle)
                .apply(RequestOptions.circleCropTransform())

        val playerMiniOptions = RequestOptions()
                .error(R.drawable.default_player_mini_circle)
                .placeholder(R.drawable.default_player_mini_circle)
                .apply(RequestOptions.circleCropTransform())

        // A null image, or a URL containing "DEFAULT.JPG", loads the bundled default drawables
        // directly. Any other URL is loaded with circle crop, with the matching default drawable
        // as placeholder and error image.
        if (scorer.image == null || scorer.image.orEmpty().contains("DEFAULT.JPG")) {
            Glide.with(context)
                    .load(R.drawable.default_player_mini_circle)
                    .into(viewHolder.playerThumbnailImageView)
            Glide.with(context)
                    .load(R.drawable.default_player_circle)
                    .into(viewHolder.playerImageView)
        } else {
            Glide.with(context)
                    .load(scorer.image)
                    .apply(playerMiniOptions)
                    .into(viewHolder.playerThumbnailImageView)
            Glide.with(context)
                    .load(scorer.image)
                    .apply(playerOptions)
                    .into(viewHolder.playerImageView)
        }


        val teamOptions = RequestOptions()
                .error(R.drawable.default_team_circular)
                .placeholder(R.drawable.default_team_circular)
                .apply(RequestOptions.circleCropTransform())

        val teamMiniOptions = RequestOptions()
                .error(R.drawable.default_team_mini_circular)
                .placeholder(R.drawable.default_team_mini_circular)
                .apply(RequestOptions.circleCropTransform())

        // Follows the same pattern as the player images, except that only the "sinescudo" marker
        // selects the defaults and there is no null test on teamImage.
        if (scorer.teamImage.contains("sinescudo")) {
            Glide.with(context)
                    .load(R.drawable.default_team_mini_circular)
                    .into(viewHolder.teamThumbnailImageView)
            Glide.with(context)
                    .load(R.drawable.default_team_circular)
                    .into(viewHolder.teamImageView)
        } else {
            Glide.with(context)
                    .load(scorer.teamImage)
                    .apply(teamMiniOptions)
                    .into(viewHolder.teamThumbnailImageView)
            Glide.with(context)
                    .load(scorer.teamImage)
                    .apply(teamOptions)
                    .into(viewHolder.teamImageView)
        }

        // scorer.position fills the first argument of the scorer_text format and scorer.name()
        // fills the second.
        viewHolder.playerTextView.text = String.format(context.getString(R.string.scorer_text), scorer.position, scorer.name())
        viewHolder.teamTextView.text = scorer.teamName()
        viewHolder.goalsTextView.text = scorer.goals.toString()


        // Listeners are replaced on each bind, so a recycled holder reports the scorer it
        // currently shows rather than an earlier one.
        viewHolder.morePlayerInfoView.setOnClickListener {
            playerSelection.invoke(viewHolder, scorer)
        }

        viewHolder.moreTeamInfoView.setOnClickListener {
            teamSelection.invoke(viewHolder, scorer)
        }

        // The position is captured when the row is bound. A tap flips its membership in
        // unfoldedIndexes, animates the section, and notifyItemChanged triggers a rebind that sets
        // the folded or unfolded background.
        viewHolder.unfoldedContainerView1.setOnClickListener {
            if (unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            } else {
                unfoldedIndexes.add(position)
                viewHolder.expandedView.expand()
                notifyItemChanged(position)
            }
        }

        // Uses the same toggle as the header, so tapping the open section also folds it.
        viewHolder.expandedView.setOnClickListener {
            if (unfoldedIndexes.contains(position)) {
                unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            } else {
                unfoldedIndexes.add(position)
                viewHolder.expandedView.expand()
                notifyItemChanged(position)
            }
        }
    }


    /**
     * Clearing is required because the stored indexes would otherwise unfold unrelated scorers in
     * the new list. notifyDataSetChanged then rebinds every row.
     */
    fun resetScorers(scorers: List<Scorer>) {
        this.scorers = scorers
        unfoldedIndexes.clear()
        notifyDataSetChanged()
    }

    /**
     * Only updates the set and does not touch views or notify, so the change shows up the next
     * time this position is bound.
     */
    fun registerToggle(position: Int) {
        if (unfoldedIndexes.contains(position))
            registerFold(position)
        else
            registerUnfold(position)
    }

    private fun registerFold(position: Int) {
        unfoldedIndexes.remove(position)
    }

    private fun registerUnfold(position: Int) {
        unfoldedIndexes.add(position)
    }
}
