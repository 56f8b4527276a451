/*
 * Shows a list of player sanctions as cards that fold and unfold, each with player and team
 * images, reason, article and punishment. onCreateViewHolder inflates a row, and onBindViewHolder
 * resets every themed colour, image, text and listener on each bind, because rows are recycled.
 * The unfoldedIndexes set holds the fold state across binds. A tap on a card adds or removes its
 * position there, runs the animation and calls notifyItemChanged so the row is bound again with
 * the matching background. resetSanctions swaps the data and clears that state, while
 * registerToggle only flips the stored state.
 */
package com.velvenex.ecuador.modules.competitions.stats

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
import com.velvenex.ecuador.entities.PlayerSanction
import com.velvenex.ecuador.helpers.ThemeHelper

class SanctionsAdapter(
    private val context: Context,
    var sanctions: List<PlayerSanction>,
    val teamSelection: (viewHolder: SanctionsViewHolder, sanction: PlayerSanction) -> Unit,
    val playerSelection: (viewHolder: SanctionsViewHolder, sanction: PlayerSanction) -> Unit,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<SanctionsViewHolder>() {

    /**
     * Holds positions, not sanction identities, so the set is only valid for the current list.
     * This is why resetSanctions clears it: otherwise a new list would open cards at the old
     * indexes.
     */
    private val unfoldedIndexes = HashSet<Int>()
    /**
     * The theme is read once, here. Nothing shown reads it again, so all colours and drawables
     * picked in onBindViewHolder follow the theme that was active when the adapter was built.
     */
    private var isDark = ThemeHelper.isDark(context)
    private val bg2Color = ContextCompat.getColor(context, R.color.auxBackground2)
    private val bg2ColorLight = ContextCompat.getColor(context, R.color.auxBackground2Light)
    /**
     * The two tints swap between themes. In dark mode main text is almostGray and secondary text
     * almostBlack; in light mode it is the reverse.
     */
    private var tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private var pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount() = sanctions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SanctionsViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.recycler_sanction, parent, false)
        return SanctionsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: SanctionsViewHolder, position: Int) {
        // Sets the fold state from unfoldedIndexes with the false argument, unlike the no-argument
        // calls in the click handlers. This way a recycled row shows the stored state of its new
        // position and not that of the previous item.
        if (unfoldedIndexes.contains(position)) {
            viewHolder.expandedView.expand(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(
                if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        } else {
            viewHolder.expandedView.collapse(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background else R.drawable.match_background_light)
        }

        // backgrounds and text color
        viewHolder.playerImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.teamImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.playerTextView.setTextColor(tintColor)
        viewHolder.teamTextView.setTextColor(tintColor)
        viewHolder.expandedView.setBackgroundResource(if (isDark) R.drawable.match_unfolded_white else R.drawable.match_unfolded_black)
        viewHolder.reasonBackgroundView.setBackgroundResource(
            if (isDark) R.drawable.cardview_reason_background else R.drawable.cardview_reason_background_light)
        viewHolder.reasonAuxTextView.setTextColor(tintColor)
        viewHolder.reasonTextView.setTextColor(tintColor)
        viewHolder.lowContainerView.setBackgroundResource(
            if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)
        viewHolder.morePlayerInfoView.setBackgroundColor(if (isDark) bg2Color else bg2ColorLight)
        viewHolder.moreTeamInfoView.setBackgroundColor(if (isDark) bg2Color else bg2ColorLight)
        // Tints the article icon's current drawable, so the layout must give articleImageView a
        // drawable.
        DrawableCompat.setTint(viewHolder.articleImageView.drawable, pseudoTintColor)
        viewHolder.articleAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.punishmentAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.articleTextView.setTextColor(pseudoTintColor)
        viewHolder.punishmentTextView.setTextColor(pseudoTintColor)
        viewHolder.playerInfoTextView.setTextColor(pseudoTintColor)
        viewHolder.teamInfoTextView.setTextColor(pseudoTintColor)

        val sanction = sanctions[position]

        // player image
        val playerRequestOptions = RequestOptions()
            .error(R.drawable.default_player_circle).placeholder(R.drawable.default_player_circle).apply(RequestOptions.circleCropTransform())
        val playerThumbnailRequestOptions = RequestOptions()
            .error(R.drawable.default_player_mini_circle).placeholder(R.drawable.default_player_mini_circle).apply(RequestOptions.circleCropTransform())

        val playerImage = sanction.image
        // A URL that contains "DEFAULT.JPG" (a case-sensitive match) counts as no photo. The
        // bundled default is loaded instead of fetching that image.
        if (playerImage != null && !playerImage.contains("DEFAULT.JPG")) {
            Glide.with(context).load(playerImage).apply(playerThumbnailRequestOptions).into(viewHolder.playerThumbnailImageView)
            Glide.with(context).load(playerImage).apply(playerRequestOptions).into(viewHolder.playerImageView)
        } else {
            Glide.with(context).load(R.drawable.default_player_mini_circle).into(viewHolder.playerThumbnailImageView)
            Glide.with(context).load(R.drawable.default_player_circle).into(viewHolder.playerImageView)
        }

        // team image
        val teamRequestOptions = RequestOptions()
            .error(R.drawable.default_team_circular).placeholder(R.drawable.default_team_circular).apply(RequestOptions.circleCropTransform())
        val teamThumbnailRequestOptions = RequestOptions()
            .error(R.drawable.default_team_mini_circular).placeholder(R.drawable.default_team_mini_circular).apply(RequestOptions.circleCropTransform())

        val teamImage = sanction.teamImage
        // A null team image and a URL that contains "sinescudo" both end in the default crest.
        if (teamImage != null) {
            if (!teamImage.contains("sinescudo")) {
                Glide.with(context).load(teamImage).apply(teamThumbnailRequestOptions).into(viewHolder.teamThumbnailImageView)
                Glide.with(context).load(teamImage).apply(teamRequestOptions).into(viewHolder.teamImageView)
            } else {
                Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.teamThumbnailImageView)
                Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.teamImageView)
            }
        } else {
            Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.teamThumbnailImageView)
            Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.teamImageView)
        }

        // texts
        viewHolder.playerTextView.text = sanction.name()
        // A null team name becomes an empty string, so a recycled row does not keep the previous
        // team's name.
        viewHolder.teamTextView.text = sanction.teamName ?: ""

        // listeners
        viewHolder.moreTeamInfoView.setOnClickListener { teamSelection(viewHolder, sanction) }
        viewHolder.morePlayerInfoView.setOnClickListener { playerSelection(viewHolder, sanction) }

        viewHolder.reasonTextView.text = if (sanction.reason.isNotEmpty()) sanction.reason else context.getString(R.string.reason_unknown)
        viewHolder.articleTextView.text = sanction.article.replace(" ", ".")
        // Lower-cases first, then replaces "partidos" before "partido". For example, "2 PARTIDOS"
        // becomes "2 partidos" and then "2 p.". In the other order it would give "2 p.s". A null
        // punishment throws here.
        viewHolder.punishmentTextView.text = sanction.punishment!!.toLowerCase().replace("partidos", "p.").replace("partido", "p.")

        // Toggles this position in unfoldedIndexes and animates. notifyItemChanged then binds
        // again, which applies the folded or unfolded background for the new state.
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

        // Same toggle as the header, so a tap on the open body also folds the card.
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
     * Clears the fold state together with the list, because the positions in it would point at
     * other sanctions after the swap.
     */
    fun resetSanctions(sanctions: List<PlayerSanction>) {
        this.sanctions = sanctions
        unfoldedIndexes.clear()
        notifyDataSetChanged()
    }

    /**
     * Only flips the stored state, e.g. position 3 absent is added. It neither animates nor
     * notifies, so the caller must refresh the row.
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
