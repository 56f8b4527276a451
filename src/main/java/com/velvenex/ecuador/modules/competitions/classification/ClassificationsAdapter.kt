/*
 * Binds a list of Classification entries, each a team's row with rank, points, game and goal
 * counts and recent results, into ClassificationViewHolder rows of a RecyclerView. Theme-dependent
 * colours are resolved once at construction and reused on every bind, so light and dark styling is
 * fixed for the life of the adapter. Whether a row is unfolded is kept in a set of adapter
 * positions that onBindViewHolder reads and the row click listeners update. resetClassifications
 * swaps the data and clears that set, while registerToggle flips a position's state without
 * rebinding anything. The teamSelection and share callbacks are invoked from the row buttons with
 * the bound entry's data.
 */
package com.velvenex.ecuador.modules.competitions.classification

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.helpers.ThemeHelper

class ClassificationsAdapter constructor(private val context: Context,
                                         var classifications: List<Classification>,
                                         val teamSelection: (ClassificationViewHolder, Classification) -> Unit,
                                         val share: (String, String) -> Unit,
                                         val recyclerView: RecyclerView) : RecyclerView.Adapter<ClassificationViewHolder>() {

    /**
     * Holds adapter positions, not entry identities, of rows currently unfolded; an absent
     * position means folded, and adding an existing position has no effect because it is a set.
     */
    private val unfoldedIndexes = HashSet<Int>()
    /**
     * Share button background for dark themes; its light counterpart below is chosen in
     * onBindViewHolder from isDark.
     */
    private val auxBackground2 = ContextCompat.getColor(context, R.color.auxBackground2)
    private val auxBackground2Light = ContextCompat.getColor(context, R.color.auxBackground2Light)
    /**
     * Resolved only in init, so a theme change after construction is not picked up by an existing
     * adapter.
     */
    private var isDark: Boolean
    private var tintColor: Int
    /**
     * Mirrors tintColor with the two colours swapped, giving secondary text the opposite shade of
     * the primary text in either theme.
     */
    private var pseudoTintColor: Int
    private var primaryColor: Int

    /**
     * Runs after the property initialisers above, so context is available and each colour is
     * chosen from the same isDark reading.
     */
    init {
        this.isDark = ThemeHelper.isDark(this.context)
        this.tintColor = ContextCompat.getColor(this.context, if (this.isDark) R.color.almostGray else R.color.almostBlack)
        this.pseudoTintColor = ContextCompat.getColor(this.context, if (this.isDark) R.color.almostBlack else R.color.almostGray)
        this.primaryColor = ContextCompat.getColor(this.context, if (this.isDark) R.color.colorPrimary else R.color.colorPrimaryAlt)
    }

    override fun getItemCount(): Int = this.classifications.size

    /**
     * Inflates without attaching to parent, since the RecyclerView adds the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassificationViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.recycler_classifications, parent, false)
        return ClassificationViewHolder(view)
    }

    /**
     * Every themed property and visibility is set again on each bind because holders are recycled
     * and would otherwise keep values from a previous row.
     */
    override fun onBindViewHolder(viewHolder: ClassificationViewHolder, position: Int) {
        // Chooses fold state and container background from the shared set, so a row keeps its
        // state when scrolled away and back.
        if (this.unfoldedIndexes.contains(position)) {
            viewHolder.expandedView.expand(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (this.isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        } else {
            viewHolder.expandedView.collapse(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (this.isDark) R.drawable.match_background else R.drawable.match_background_light)
        }

        viewHolder.teamImageView.setBackgroundResource(if (this.isDark) R.drawable.player_background else R.drawable.player_background_light)
        // Variation text starts with the neutral tint; the branches below override it with the won
        // or lost colour when evolution is non-zero.
        viewHolder.variationTextView.setTextColor(this.tintColor)
        viewHolder.teamTextView.setTextColor(this.tintColor)
        viewHolder.pointsTextView.setTextColor(this.tintColor)
        viewHolder.expandedView.setBackgroundResource(if (this.isDark) R.drawable.match_unfolded_white else R.drawable.match_unfolded_black)
        viewHolder.lowContainerView.setBackgroundResource(if (this.isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)
        DrawableCompat.setTint(viewHolder.shareIconImageView.drawable, this.pseudoTintColor)
        viewHolder.shareTextView.setTextColor(this.pseudoTintColor)
        viewHolder.moreTeamInfoTextView.setTextColor(this.pseudoTintColor)
        viewHolder.moreInfoView.setBackgroundResource(if (this.isDark) R.drawable.cardview_aux_button_background else R.drawable.cardview_aux_button_background_light)
        viewHolder.shareView.setBackgroundColor(if (this.isDark) this.auxBackground2 else this.auxBackground2Light)
        viewHolder.playedGamesAuxTextView.setTextColor(this.pseudoTintColor)
        viewHolder.scoredGoalsAuxTextView.setTextColor(this.pseudoTintColor)
        viewHolder.concededGoalsAuxTextView.setTextColor(this.pseudoTintColor)
        DrawableCompat.setTint(viewHolder.concededGoalsImageView.drawable, this.pseudoTintColor)
        viewHolder.wonGamesAuxTextView.setTextColor(this.pseudoTintColor)
        viewHolder.drawGamesAuxTextView.setTextColor(this.pseudoTintColor)
        viewHolder.lostGamesAuxTextView.setTextColor(this.pseudoTintColor)
        viewHolder.playedGamesTextView.setTextColor(this.pseudoTintColor)
        viewHolder.scoredGoalsTextView.setTextColor(this.pseudoTintColor)
        viewHolder.concededGoalsTextView.setTextColor(this.pseudoTintColor)
        viewHolder.wonGamesTextView.setTextColor(this.pseudoTintColor)
        viewHolder.drawGamesTextView.setTextColor(this.pseudoTintColor)
        viewHolder.lostGamesTextView.setTextColor(this.pseudoTintColor)

        val classification = this.classifications[position]
        val evolution = classification.evolution
        // Exactly one indicator shows per case: for example evolution 0 shows only the equal icon,
        // 3 shows the up icon with the positive format and the won colour, -2 shows the down icon
        // with the negative format and the lost colour, and a null evolution hides all four.
        if (evolution != null) {
            if (evolution.toInt() == 0) {
                viewHolder.variationUpImageView.visibility = View.GONE
                viewHolder.variationTextView.visibility = View.GONE
                viewHolder.variationDownImageView.visibility = View.GONE
                viewHolder.variationEqualImageView.visibility = View.VISIBLE
            } else if(evolution.toInt() > 0) {
                // The integer is passed to the format string, so that resource must contain a
                // matching integer placeholder.
                viewHolder.variationTextView.text = String.format(this.context.getString(R.string.positive_evolution), evolution.toInt())
                viewHolder.variationTextView.setTextColor(ContextCompat.getColor(this.context, R.color.won))
                viewHolder.variationUpImageView.visibility = View.VISIBLE
                viewHolder.variationTextView.visibility = View.VISIBLE
                viewHolder.variationDownImageView.visibility = View.GONE
                viewHolder.variationEqualImageView.visibility = View.GONE
            } else {
                // The format may already carry a minus sign, so a doubled one is collapsed
                viewHolder.variationTextView.text = String.format(this.context.getString(R.string.negative_evolution), evolution.toInt()).replace("--", "-")
                viewHolder.variationTextView.setTextColor(ContextCompat.getColor(this.context, R.color.lost))
                viewHolder.variationUpImageView.visibility = View.GONE
                viewHolder.variationTextView.visibility = View.VISIBLE
                viewHolder.variationDownImageView.visibility = View.VISIBLE
                viewHolder.variationEqualImageView.visibility = View.GONE
            }
        } else {
            viewHolder.variationUpImageView.visibility = View.GONE
            viewHolder.variationTextView.visibility = View.GONE
            viewHolder.variationDownImageView.visibility = View.GONE
            viewHolder.variationEqualImageView.visibility = View.GONE
        }

        // Two option sets differ only in their default drawable, one for the small thumbnail and
        // one for the large crest; both crop to a circle.
        val teamOptions = RequestOptions()
            .error(R.drawable.default_team_circular)
            .placeholder(R.drawable.default_team_circular)
            .apply(RequestOptions.circleCropTransform())

        val miniTeamOptions = RequestOptions()
            .error(R.drawable.default_team_mini_circular)
            .placeholder(R.drawable.default_team_mini_circular)
            .apply(RequestOptions.circleCropTransform())

        // Images named "sinescudo" stand for a missing crest; the local default is shown instead
        if (!classification.image.contains("sinescudo")) {
            Glide.with(this.context).load(classification.image)
                .apply(miniTeamOptions)
                .into(viewHolder.teamThumbnailImageView)
            Glide.with(this.context).load(classification.image)
                .apply(teamOptions)
                .into(viewHolder.teamImageView)
        } else {
            // The defaults are loaded through Glide rather than set directly so that Glide
            // replaces any request still pending on a recycled view.
            Glide.with(this.context).load(R.drawable.default_team_mini_circular)
                .into(viewHolder.teamThumbnailImageView)
            Glide.with(this.context).load(R.drawable.default_team_circular)
                .into(viewHolder.teamImageView)
        }

        // A missing rank is rendered as an empty string here, while the share callback below
        // receives "?" for the same case.
        viewHolder.teamTextView.text = String.format(context.getString(R.string.classification_name), classification.position ?: "", classification.name())
        // Both listeners capture this bind's holder and entry, and are replaced on the next bind
        // of the same holder.
        viewHolder.moreInfoView.setOnClickListener { this.teamSelection(viewHolder, classification) }
        viewHolder.shareView.setOnClickListener { this.share(classification.position ?: "?", classification.name()) }
        viewHolder.pointsTextView.text = classification.points ?: "-"

        // One streak spot per recent result, filled in list order starting from the first spot;
        // counts from 1 to 5 show that many spots, and 0 or more than 5 hide the whole container.
        when (classification.lastMatches().count()) {
            1 -> {
                viewHolder.streakSpotContainerView.visibility = View.VISIBLE
                viewHolder.firstStreakSpotView.visibility = View.VISIBLE
                viewHolder.secondStreakSpotView.visibility = View.GONE
                viewHolder.thirdStreakSpotView.visibility = View.GONE
                viewHolder.fourthStreakSpotView.visibility = View.GONE
                viewHolder.fifthStreakSpotView.visibility = View.GONE
                // background maps one recent result to a drawable resource id used as the spot's
                // background.
                viewHolder.firstStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[0]))
            }
            2 -> {
                viewHolder.streakSpotContainerView.visibility = View.VISIBLE
                viewHolder.firstStreakSpotView.visibility = View.VISIBLE
                viewHolder.secondStreakSpotView.visibility = View.VISIBLE
                viewHolder.thirdStreakSpotView.visibility = View.GONE
                viewHolder.fourthStreakSpotView.visibility = View.GONE
                viewHolder.fifthStreakSpotView.visibility = View.GONE
                viewHolder.firstStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[0]))
                viewHolder.secondStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[1]))
            }
            3 -> {
                viewHolder.streakSpotContainerView.visibility = View.VISIBLE
                viewHolder.firstStreakSpotView.visibility = View.VISIBLE
                viewHolder.secondStreakSpotView.visibility = View.VISIBLE
                viewHolder.thirdStreakSpotView.visibility = View.VISIBLE
                viewHolder.fourthStreakSpotView.visibility = View.GONE
                viewHolder.fifthStreakSpotView.visibility = View.GONE
                viewHolder.firstStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[0]))
                viewHolder.secondStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[1]))
                viewHolder.thirdStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[2]))
            }
            4 -> {
                viewHolder.streakSpotContainerView.visibility = View.VISIBLE
                viewHolder.firstStreakSpotView.visibility = View.VISIBLE
                viewHolder.secondStreakSpotView.visibility = View.VISIBLE
                viewHolder.thirdStreakSpotView.visibility = View.VISIBLE
                viewHolder.fourthStreakSpotView.visibility = View.VISIBLE
                viewHolder.fifthStreakSpotView.visibility = View.GONE
                viewHolder.firstStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[0]))
                viewHolder.secondStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[1]))
                viewHolder.thirdStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[2]))
                viewHolder.fourthStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[3]))
            }
            5 -> {
                viewHolder.streakSpotContainerView.visibility = View.VISIBLE
                viewHolder.firstStreakSpotView.visibility = View.VISIBLE
                viewHolder.secondStreakSpotView.visibility = View.VISIBLE
                viewHolder.thirdStreakSpotView.visibility = View.VISIBLE
                viewHolder.fourthStreakSpotView.visibility = View.VISIBLE
                viewHolder.fifthStreakSpotView.visibility = View.VISIBLE
                viewHolder.firstStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[0]))
                viewHolder.secondStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[1]))
                viewHolder.thirdStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[2]))
                viewHolder.fourthStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[3]))
                viewHolder.fifthStreakSpotView.setBackgroundResource(classification.background(classification.lastMatches()[4]))
            }
            else -> {
                viewHolder.streakSpotContainerView.visibility = View.GONE
                viewHolder.firstStreakSpotView.visibility = View.GONE
                viewHolder.secondStreakSpotView.visibility = View.GONE
                viewHolder.thirdStreakSpotView.visibility = View.GONE
                viewHolder.fourthStreakSpotView.visibility = View.GONE
                viewHolder.fifthStreakSpotView.visibility = View.GONE
            }
        }

        // Toggles the set entry and starts the expand or collapse, then notifyItemChanged rebinds
        // the row so the top of onBindViewHolder applies the background that matches the new
        // state.
        viewHolder.unfoldedContainerView1.setOnClickListener {
            // Uses the position captured at bind time, so the set key is the row's index as of
            // that bind.
            if (this.unfoldedIndexes.contains(position)) {
                this.unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            } else {
                this.unfoldedIndexes.add(position)
                viewHolder.expandedView.expand()
                notifyItemChanged(position)
            }
        }

        // Performs the same toggle as the container above, so tapping the unfolded area also folds
        // the row back.
        viewHolder.expandedView.setOnClickListener {
            if (this.unfoldedIndexes.contains(position)) {
                this.unfoldedIndexes.remove(position)
                viewHolder.expandedView.collapse()
                notifyItemChanged(position)
            } else {
                this.unfoldedIndexes.add(position)
                viewHolder.expandedView.expand()
                notifyItemChanged(position)
            }
        }

        // Null counts show a dash; the pies below treat the same nulls as 0 percent.
        viewHolder.playedGamesTextView.text = classification.played ?: "-"
        viewHolder.scoredGoalsTextView.text = classification.scoredGoals ?: "-"
        viewHolder.concededGoalsTextView.text = classification.concededGoals ?: "-"
        viewHolder.wonGamesTextView.text = classification.won ?: "-"
        viewHolder.drawGamesTextView.text = classification.draw ?: "-"
        viewHolder.lostGamesTextView.text = classification.lost ?: "-"
        // All three pies share the primary colour inside and use the won, draw and lost colours
        // for the filled share.
        viewHolder.wonGamesPieView.setInnerBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
        viewHolder.drawGamesPieView.setInnerBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
        viewHolder.lostGamesPieView.setInnerBackgroundColor(ContextCompat.getColor(this.context, R.color.colorPrimary))
        viewHolder.wonGamesPieView.setPercentageBackgroundColor(ContextCompat.getColor(this.context, R.color.won))
        viewHolder.drawGamesPieView.setPercentageBackgroundColor(ContextCompat.getColor(this.context, R.color.draw))
        viewHolder.lostGamesPieView.setPercentageBackgroundColor(ContextCompat.getColor(this.context, R.color.lost))

        // Each percentage is its count over games played, all parsed with toInt, so the text must
        // hold a whole number; for example played 10 and won 6 gives 60f, draw 3 gives 30f, lost 1
        // gives 10f.
        if (classification.played != null) {
            val total = classification.played!!.toInt()

            if (classification.won != null) {
                val wonGames = classification.won!!.toInt()

                // Guarding total > 0 avoids dividing by zero when no games are played, and a
                // negative count also falls back to 0 percent.
                if (total > 0 && wonGames >= 0) {
                    viewHolder.wonGamesPieView.setPercentage(wonGames * 100f / total)
                } else {
                    viewHolder.wonGamesPieView.setPercentage(0f)
                }
            } else {
                viewHolder.wonGamesPieView.setPercentage(0f)
            }

            if (classification.draw != null) {
                val drawGames = classification.draw!!.toInt()

                if (total > 0 && drawGames >= 0) {
                    viewHolder.drawGamesPieView.setPercentage(drawGames * 100f / total)
                } else {
                    viewHolder.drawGamesPieView.setPercentage(0f)
                }
            } else {
                viewHolder.drawGamesPieView.setPercentage(0f)
            }

            if (classification.lost != null) {
                val lostGames = classification.lost!!.toInt()

                if (total > 0 && lostGames >= 0) {
                    viewHolder.lostGamesPieView.setPercentage(lostGames * 100f / total)
                } else {
                    viewHolder.lostGamesPieView.setPercentage(0f)
                }
            } else {
                viewHolder.lostGamesPieView.setPercentage(0f)
            }
        } else {
            viewHolder.wonGamesPieView.setPercentage(0f)
            viewHolder.drawGamesPieView.setPercentage(0f)
            viewHolder.lostGamesPieView.setPercentage(0f)
        }
    }

    /**
     * Clears fold state along with the data because stored positions would refer to rows of the
     * old list, then rebinds every row.
     */
    fun resetClassifications(classifications: List<Classification>) {
        this.classifications = classifications
        this.unfoldedIndexes.clear()
        this.notifyDataSetChanged()
    }

    /**
     * Changes only the set and sends no notification, so the row shows the new state the next time
     * it is bound.
     */
    fun registerToggle(position: Int) {
        if (this.unfoldedIndexes.contains(position)) {
            registerFold(position)
        } else {
            registerUnfold(position)
        }
    }

    /**
     * Removing a position that is not present leaves the set unchanged.
     */
    private fun registerFold(position: Int) {
        this.unfoldedIndexes.remove(position)
    }

    /**
     * Marks the position unfolded for the next bind of that row.
     */
    private fun registerUnfold(position: Int) {
        this.unfoldedIndexes.add(position)
    }
}
