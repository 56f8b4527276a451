/*
 * Binds a fixed list of player sanctions to rows showing reason, article and punishment, styled
 * for the theme. The theme and both colours are read once when the adapter is built, and
 * PlayerFragment builds a new adapter on every load. Every bind sets the same styling for every
 * row; only the three texts depend on position.
 */
package com.velvenex.ecuador.modules.player

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.PlayerSanction
import com.velvenex.ecuador.helpers.ThemeHelper

import java.util.Locale

class PlayerSanctionsAdapter(private val context: Context,
                              private var playerSanctions: List<PlayerSanction>,
                              val recyclerView: RecyclerView): RecyclerView.Adapter<PlayerSanctionsViewHolder>() {
    private var isDark = ThemeHelper.isDark(context)
    private var tintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    /**
     * Dark mode colours the reason lines almostGray and the lower section almostBlack; light mode
     * swaps the two.
     */
    private var pseudoTintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount() = playerSanctions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerSanctionsViewHolder {
        val viewSanction = LayoutInflater.from(context).inflate(R.layout.recycler_player_sanction, parent, false)
        return PlayerSanctionsViewHolder(viewSanction)
    }

    override fun onBindViewHolder(viewHolder: PlayerSanctionsViewHolder, position: Int) {
        viewHolder.reasonBackgroundView.setBackgroundResource(if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        viewHolder.reasonAuxTextView.setTextColor(tintColor)
        viewHolder.reasonTextView.setTextColor(tintColor)
        viewHolder.lowContainerView.setBackgroundResource(if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)
        DrawableCompat.setTint(viewHolder.articleImageView.drawable, pseudoTintColor)
        viewHolder.articleAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.articleTextView.setTextColor(pseudoTintColor)
        viewHolder.punishmentAuxTextView.setTextColor(pseudoTintColor)
        viewHolder.punishmentTextView.setTextColor(pseudoTintColor)

        val playerSanction = playerSanctions[position]
        // An empty reason shows the reason_unknown text; the article is shown as given.
        viewHolder.reasonTextView.text = if (playerSanction.reason.isNotEmpty()) playerSanction.reason else context.getString(R.string.reason_unknown)
        viewHolder.articleTextView.text = playerSanction.article
        // The text is lower-cased with the device locale, then "partidos" is replaced before
        // "partido". "3 Partidos" becomes "3 partidos" and then "3 p."; the reverse order would
        // give "3 p.s".
        viewHolder.punishmentTextView.text = playerSanction.punishment.lowercase(Locale.getDefault()).replace("partidos", "p.").replace("partido", "p.")
    }
}
