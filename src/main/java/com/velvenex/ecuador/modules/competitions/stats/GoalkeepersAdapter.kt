/*
 * Shows a list of goalkeepers in a RecyclerView, where each row is a card that folds and unfolds
 * to show matches played, minutes and conceded goals. onCreateViewHolder inflates
 * recycler_goalkeeper into a GoalkeepersViewHolder. onBindViewHolder then sets the theme colours,
 * loads the images with Glide, fills in the text and wires up the clicks. Which rows are unfolded
 * is kept in unfoldedIndexes, a set that the bind code, the click listeners, resetGoalkeepers and
 * registerToggle all read or change. Taps on the two "more info" views are passed on through the
 * teamSelection and playerSelection callbacks.
 */
package com.velvenex.ecuador.modules.competitions.stats

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * goalkeepers is a var so that resetGoalkeepers can swap in a new list. The two callbacks receive
 * the bound holder and its goalkeeper.
 */
class GoalkeepersAdapter(
    private val context: Context,
    var goalkeepers: List<Goalkeeper>,
    val teamSelection: (GoalkeepersViewHolder, goalkeeper: Goalkeeper) -> Unit,
    val playerSelection: (GoalkeepersViewHolder, goalkeeper: Goalkeeper) -> Unit,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<GoalkeepersViewHolder>() {

    /**
     * Holds adapter positions, not goalkeepers. An entry stays tied to its row index until it is
     * toggled off or resetGoalkeepers clears the set.
     */
    private val unfoldedIndexes = HashSet<Int>()
    private val auxBackground2 = ContextCompat.getColor(context, R.color.auxBackground2)
    private val auxBackground2Light = ContextCompat.getColor(context, R.color.auxBackground2Light)

    /**
     * The theme is read once, when the adapter is built. tintColor and pseudoTintColor take the
     * two colours in opposite order: in dark mode tint is almostGray and pseudo is almostBlack,
     * and in light mode they swap.
     */
    private var isDark = ThemeHelper.isDark(context)
    private var tintColor =
        ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private var pseudoTintColor =
        ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount(): Int {
        return goalkeepers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoalkeepersViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(
            R.layout.recycler_goalkeeper,
            parent,
            false
        )
        return GoalkeepersViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: GoalkeepersViewHolder, position: Int) {
        // A recycled holder may still carry another row's state, so every bind sets the fold state
        // from the set. It passes false so this restore is not animated, and picks the card
        // background that matches both the fold state and the theme.
        if (unfoldedIndexes.contains(position)) {
            viewHolder.expandedView.expand(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(
                if (isDark) {
                    R.drawable.match_background_unfolded
                } else {
                    R.drawable.match_background_unfolded_light
                }
            )

        } else {
            viewHolder.expandedView.collapse(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(
                if (isDark) {
                    R.drawable.match_background
                } else {
                    R.drawable.match_background_light
                }
            )
        }
        // Each themed background, text colour and tint is set again on every bind, so a reused
        // holder always shows this adapter's theme.
        viewHolder.playerImageView.setBackgroundResource(
            if (isDark) {
                R.drawable.player_background
            } else {
                R.drawable.player_background_light
            }
        )
        viewHolder.teamImageView.setBackgroundResource(
            if (isDark) {
                R.drawable.player_background
            } else {
                R.drawable.player_background_light
            }
        )
        viewHolder.playerTextView.setTextColor(tintColor)
        viewHolder.teamTextView.setTextColor(tintColor)
        viewHolder.coephicientTextView.setTextColor(tintColor)
        viewHolder.expandedView.setBackgroundResource(
            if (isDark) {
                R.drawable.match_unfolded_white
            } else {
                R.drawable.match_unfolded_black
            }
        )
        viewHolder.lowContainerView.setBackgroundResource(
            if (isDark) {
                R.drawable.bottom_buttons_expanded
            } else {
                R.drawable.bottom_buttons_expanded_light
            }
        )
        viewHolder.separatorView.setBackgroundColor(pseudoTintColor)
        viewHolder.morePlayerInfoView.setBackgroundColor(
            if (isDark) {
                auxBackground2
            } else {
                auxBackground2Light
            }
        )
        viewHolder.moreTeamInfoView.setBackgroundColor(
            if (isDark) {
                auxBackground2
            } else {
                auxBackground2Light
            }
        )
        viewHolder.playedAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.minutesAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.concededGoalsAuxTextView.setTextColor(pseudoTintColor)
        // The tint is applied to whatever drawable the ImageView holds at this moment.
        DrawableCompat.setTint(viewHolder.minutesImageView.getDrawable(), pseudoTintColor)
        DrawableCompat.setTint(
            viewHolder.concededGoalsImageView.getDrawable(), pseudoTintColor
        )
        viewHolder.playerInfoTextView.setTextColor(pseudoTintColor)
        viewHolder.teamInfoTextView.setTextColor(pseudoTintColor)

        viewHolder.playedGamesTextView.setTextColor(pseudoTintColor)
        viewHolder.minutesTextView.setTextColor(pseudoTintColor)
        viewHolder.concededGoalsTextView.setTextColor(pseudoTintColor)

        val goalkeeper = goalkeepers[position]

        // The placeholder and the error image are the same default circle, so a failed load looks
        // the same as a load still in progress. Both sizes are cropped to a circle.
        val playerOptions = RequestOptions()
            .error(R.drawable.default_player_circle)
            .placeholder(R.drawable.default_player_circle)
            .apply(RequestOptions.circleCropTransform())

        val playerMiniOptions = RequestOptions()
            .error(R.drawable.default_player_mini_circle)
            .placeholder(R.drawable.default_player_mini_circle)
            .apply(RequestOptions.circleCropTransform())
        // A null image, or a URL containing "DEFAULT.JPG", skips the network and loads the local
        // default drawables without the crop options. In both branches the new load goes into the
        // same targets, so Glide replaces any image left over from the holder's earlier row.
        if (goalkeeper.image != null && !goalkeeper.image.contains("DEFAULT.JPG")) {
            Glide.with(context).load(goalkeeper.image)
                .apply(playerMiniOptions)
                .into(viewHolder.playerThumbnailImageView)
            Glide.with(context).load(goalkeeper.image)
                .apply(playerOptions)
                .into(viewHolder.playerImageView)

        } else {
            Glide.with(context).load(R.drawable.default_player_mini_circle)
                .into(viewHolder.playerThumbnailImageView)
            Glide.with(context).load(R.drawable.default_player_circle)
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
        // teamImage is used without a null check. A URL containing "sinescudo" gets the local team
        // default drawables instead of a remote load.
        if (!goalkeeper.teamImage.contains("sinescudo")) {
            Glide.with(context).load(goalkeeper.teamImage)
                .apply(teamMiniOptions)
                .into(viewHolder.teamThumbnailImageView)
            Glide.with(context).load(goalkeeper.teamImage)
                .apply(teamOptions)
                .into(viewHolder.teamImageView)
        } else {
            Glide.with(context).load(R.drawable.default_team_mini_circular)
                .into(viewHolder.teamThumbnailImageView)
            Glide.with(context).load(R.drawable.default_team_circular)
                .into(viewHolder.teamImageView)
        }

        // The scorer_text format gets the goalkeeper's position first and name() second, so its
        // placeholders must follow that order.
        viewHolder.playerTextView.text = String.format(
            context.getString(R.string.scorer_text), goalkeeper.position,
            goalkeeper.name()
        )
        viewHolder.teamTextView.text = goalkeeper.teamName()
        viewHolder.coephicientTextView.text = goalkeeper.coephicient.toString()

        viewHolder.playedGamesTextView.text = goalkeeper.matchesPlayed.toString()
        viewHolder.minutesTextView.text = goalkeeper.minutesPlayed.toString()
        viewHolder.concededGoalsTextView.text = goalkeeper.concededGoals.toString()

        // Each tap flips this row's entry in the set, animates the layout and then calls
        // notifyItemChanged. The rebind that follows matches the background to the new state and
        // restores the fold without animation. The position used is the one captured at bind time.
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
        // Tapping the unfolded area works the same way as tapping the header, so either one folds
        // or unfolds the row.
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

        // Each tap passes the holder and the goalkeeper bound in this bind to the caller's
        // callback.
        viewHolder.morePlayerInfoView.setOnClickListener {
            playerSelection.invoke(viewHolder, goalkeeper)
        }
        viewHolder.moreTeamInfoView.setOnClickListener {
            teamSelection.invoke(viewHolder, goalkeeper)
        }
    }

    /**
     * Clearing the set stops unfolded positions from the old list being applied to rows of the new
     * one. notifyDataSetChanged then rebinds every visible row.
     */
    fun resetGoalkeepers(goalkeepers: List<Goalkeeper>) {
        this.goalkeepers = goalkeepers
        unfoldedIndexes.clear()
        this.notifyDataSetChanged()
    }

    /**
     * Only flips the position's entry in the set. There is no animation and no notify, so the row
     * on screen changes only when it is next bound.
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
