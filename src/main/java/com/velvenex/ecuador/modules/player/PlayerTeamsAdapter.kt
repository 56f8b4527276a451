/*
 * Shows a player's teams in a RecyclerView with two row layouts: the player's main team in the
 * current season gets a highlighted current-team row, and every other team gets a plain row.
 * getItemViewType and onBindViewHolder test the same condition, so the cast in binding always
 * matches the holder that onCreateViewHolder built for that type. Theme colours are worked out
 * once when the adapter is built and reused on every bind. Tapping a row passes its image view,
 * its text view and its team to the teamSelection callback.
 */
package com.velvenex.ecuador.modules.player

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.PlayerTeam
import com.velvenex.ecuador.helpers.ThemeHelper

class PlayerTeamsAdapter(

        private val context: Context,
        private var playerTeams: List<PlayerTeam>,
        val recyclerView: RecyclerView,
        val isCurrentSeason: Boolean,
        val teamSelection: (ImageView, TextView, PlayerTeam) -> Unit,

        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read only once, at construction, so the colours below and every later bind follow the theme
     * that was active when the adapter was created.
     */
    private var isDark = ThemeHelper.isDark(context)
    /**
     * tintColor and pseudoTintColor swap the same two colours, so in the dark theme text is
     * almostGray and the badge text is almostBlack, and in the light theme the reverse.
     */
    private val tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private val pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)


    override fun getItemViewType(position: Int): Int {
        // Type 1 needs both flags, so a main team viewed for a past season still gets the plain
        // row (type 0).
        return if (playerTeams[position].isMainTeam && isCurrentSeason) 1 else 0
    }

    override fun getItemCount(): Int {
        return playerTeams.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The type values here must stay in step with getItemViewType, or the casts in
        // onBindViewHolder fail.
        return if (viewType == 1) {
            PlayerCurrentTeamViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_player_current_team, parent, false))
        } else {
            PlayerTeamsViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_player_teams, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        val playerTeam = playerTeams[position]
        // The same circular default drawable is shown while the image loads and if it fails, and
        // the loaded image is cropped to a circle.
        val options = RequestOptions().error(R.drawable.default_team_circular).placeholder(R.drawable.default_team_circular).apply(RequestOptions.circleCropTransform())

        // Same test as getItemViewType, so this cast only meets holders made for type 1.
        if (playerTeam.isMainTeam && isCurrentSeason) {

            val playerCurrentTeamViewHolder = viewHolder as PlayerCurrentTeamViewHolder


            playerCurrentTeamViewHolder.teamImageView.setBackgroundResource(if (!isDark) R.drawable.player_background_light else R.drawable.player_background)
            playerCurrentTeamViewHolder.containerView.setBackgroundResource(if (!isDark) R.drawable.match_background_light else R.drawable.match_background)
            playerCurrentTeamViewHolder.teamTextView.setTextColor(tintColor)
            // Only the current-team layout has this badge view, so only this branch styles it.
            playerCurrentTeamViewHolder.currentTeamAuxTextView.setBackgroundResource(if (isDark) R.drawable.twitter_follow_disabled else R.drawable.current_team_light)
            playerCurrentTeamViewHolder.currentTeamAuxTextView.setTextColor(pseudoTintColor)


            Glide.with(context)
                    .load(playerTeam.image)
                    .apply(options)
                    .into(playerCurrentTeamViewHolder.teamImageView)

            playerCurrentTeamViewHolder.teamTextView.text = playerTeam.name()

            // The listener is replaced on each bind and captures this position's team, so a
            // recycled row never reports the team it showed before.
            playerCurrentTeamViewHolder.playerCardView.setOnClickListener {
                teamSelection.invoke(playerCurrentTeamViewHolder.teamImageView, playerCurrentTeamViewHolder.teamTextView, playerTeam)
            }

        } else {

            // Any row that fails the main-team test was created as a PlayerTeamsViewHolder.
            val teamViewHolder = viewHolder as PlayerTeamsViewHolder


            teamViewHolder.teamImageView.setBackgroundResource(if (!isDark) R.drawable.player_background_light else R.drawable.player_background)
            teamViewHolder.containerView.setBackgroundResource(if (!isDark) R.drawable.match_background_light else R.drawable.match_background)
            teamViewHolder.teamTextView.setTextColor(tintColor)


            Glide.with(context)
                    .load(playerTeam.image)
                    .apply(options)
                    .into(teamViewHolder.teamImageView)

            teamViewHolder.teamTextView.text = playerTeam.name()

            teamViewHolder.playerCardView.setOnClickListener {
                teamSelection.invoke(teamViewHolder.teamImageView, teamViewHolder.teamTextView, playerTeam)
            }


        }
    }
}
