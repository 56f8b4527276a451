/*
 * Lists seasons as tappable labels and styles the season whose identifier equals currentSeason
 * apart from the rest. Fonts, colors and theme are resolved once per adapter, and each bind
 * chooses the style for its row. A tap passes the row's season to the selection callback.
 */
package com.velvenex.ecuador.modules.team

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bakhtiyor.gradients.Gradients
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.TeamPlayerSeason
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * currentSeason can be changed, but rows already bound keep their style until they are bound
 * again.
 */
class TeamPlayerSeasonsAdapter(private val context: Context, private val seasons: List<TeamPlayerSeason>, var currentSeason : String, private val selection : (TeamPlayerSeason) -> Unit) : RecyclerView.Adapter<TeamPlayerSeasonsViewHolder>() {

    // Gradients
    private val darkColors = listOf(
        Gradients.morpheusDen(),
        Gradients.plumPlate(),
        Gradients.deepBlue(),
        Gradients.dirtyBeauty(),
        Gradients.redSalvation(),
        Gradients.spikyNaga(),
        Gradients.aquaSplash(),
        Gradients.jungleDay(),
        Gradients.eternalConstance(),
        Gradients.midnightBloom()
    )

    /**
     * These are the gradient backgrounds for rows other than the current one. The theme read at
     * construction picks the dark or the light list.
     */
    private val lightColors = listOf(
        Gradients.warmFlame(),
        Gradients.nightFade(),
        Gradients.heavyRain(),
        Gradients.rareWind(),
        Gradients.everlastingSky(),
        Gradients.oldHat(),
        Gradients.februaryInk(),
        Gradients.softGrass(),
        Gradients.kindSteel(),
        Gradients.cloudyApple(),
        Gradients.sunVeggie()
    )

    /**
     * Both typefaces are loaded once per adapter from asset paths held in string resources.
     */
    private val tfLight = Typeface.createFromAsset(context.assets, context.getString(R.string.default_font))
    private val tfBold = Typeface.createFromAsset(context.assets, context.getString(R.string.lemon_font))

    private val isDark = ThemeHelper.isDark(context)
    /**
     * The colors swap with the theme: in dark mode, rows use almostGray text and the current row
     * uses almostBlack; light mode is the reverse.
     */
    private val tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private val pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TeamPlayerSeasonsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_team_player_seasons, parent, false)
        return TeamPlayerSeasonsViewHolder(view)
    }

    override fun onBindViewHolder(holder: TeamPlayerSeasonsViewHolder, position: Int) {
        val state = seasons[position]

        // Texto
        holder.seasonsTextView.typeface = if (state.identifier == currentSeason) tfBold else tfLight
        // getDimension returns pixels, hence the pixel unit. The current season gets the title
        // size.
        holder.seasonsTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(if (state.identifier == currentSeason) R.dimen.title_textsize else R.dimen.default_textsize))
        holder.seasonsTextView.text = state.name

        // Pinta de color
        if (state.identifier == currentSeason) {
            // For example, in dark mode the current season shows almostBlack text on solid white.
            holder.seasonsTextView.setTextColor(pseudoTintColor)
            holder.seasonsTextView.setBackgroundColor(if (isDark) Color.WHITE else Color.BLACK)
        } else {
            holder.seasonsTextView.setTextColor(tintColor)
            // A new random gradient is drawn on every bind, so a row's background can change after
            // it scrolls away and back.
            holder.seasonsTextView.background = if (isDark) darkColors.random() else lightColors.random()
        }

        // On click listener
        holder.seasonsTextView.setOnClickListener { selection(state) }
    }

    override fun getItemCount(): Int {
        return seasons.size
    }

}
