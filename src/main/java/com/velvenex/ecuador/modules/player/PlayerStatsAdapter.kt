/*
 * Binds one row per competition from a player's stats. The theme is read once when the adapter is
 * built, and PlayerFragment builds a new adapter on every load. Each bind first applies the themed
 * backgrounds, the logo and the text colours, all the same for every row. It then fills the
 * competition name and the six counts from the item at that position.
 */
package com.velvenex.ecuador.modules.player

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.PlayerStat
import com.velvenex.ecuador.helpers.ThemeHelper

class PlayerStatsAdapter(private val context: Context,
                               private var playerStats: List<PlayerStat>,
                               val recyclerView: RecyclerView): RecyclerView.Adapter<PlayerStatsViewHolder>() {
    private var isDark = ThemeHelper.isDark(context)
    private var tintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    /**
     * Dark mode gives almostGray to the competition name and almostBlack to the counts and labels;
     * light mode swaps them.
     */
    private var pseudoTintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount() = playerStats.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerStatsViewHolder {
        // This local name shadows the playerStats field; it holds the inflated row, not the list.
        val playerStats = LayoutInflater.from(context).inflate(R.layout.recycler_player_stats, parent, false)
        return PlayerStatsViewHolder(playerStats)
    }

    override fun onBindViewHolder(viewHolder: PlayerStatsViewHolder, position: Int) {
        viewHolder.competitionImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        // Dark mode shows logo_black_letters on player_background; light mode shows
        // logo_white_letters on player_background_light.
        viewHolder.competitionImageView.setImageResource(if (isDark) R.drawable.logo_black_letters else R.drawable.logo_white_letters)
        viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        viewHolder.competitionTextView.setTextColor(tintColor)
        viewHolder.lowContainerView.setBackgroundResource(if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)
        viewHolder.playedGamesAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.scoredGoalsAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.minutesAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.yellowCardsAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.doubleYellowCardsAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.redCardsAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.playedGamesTextView.setTextColor(pseudoTintColor)
        viewHolder.scoredGoalsTextView.setTextColor(pseudoTintColor)
        viewHolder.minutesTextView.setTextColor(pseudoTintColor)
        viewHolder.yellowCardsTextView.setTextColor(pseudoTintColor)
        viewHolder.doubleYellowCardsTextView.setTextColor(pseudoTintColor)
        viewHolder.redCardsTextView.setTextColor(pseudoTintColor)

        // Tints the drawable currently in the minutes image view with the count colour.
        DrawableCompat.setTint(viewHolder.minutesImageView.drawable, pseudoTintColor)

        val playerStat = playerStats[position]
        viewHolder.competitionTextView.text = playerStat.name()
        // Matches and minutes fall back to "-" when null. Goals and card counts are printed with
        // toString() and have no fallback.
        viewHolder.playedGamesTextView.text = playerStat.matches?.toString() ?: "-"
        viewHolder.minutesTextView.text = playerStat.minutes?.toString() ?: "-"
        viewHolder.scoredGoalsTextView.text = playerStat.goals.toString()
        viewHolder.yellowCardsTextView.text = playerStat.yellowCards.toString()
        viewHolder.doubleYellowCardsTextView.text = playerStat.doubleYellowCards.toString()
        viewHolder.redCardsTextView.text = playerStat.redCards.toString()
    }
}
