/*
 * Binds the match-day picker's cells and reports clicks by position. Each cell shows the day's
 * name through the match_day format string and the day's formatted date. Colours are chosen once
 * from the theme when the adapter is built.
 */
package com.velvenex.ecuador.modules.competitions

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.MatchDay
import com.velvenex.ecuador.helpers.ThemeHelper

class MatchDayAdapter(
    private val context: Context,
    val matchDays: List<MatchDay>,
    var selectedItem: Int,
    val selection: (position: Int) -> Unit
) : RecyclerView.Adapter<MatchDayViewHolder>() {

    /**
     * Fixed at construction, so a theme change needs a new adapter to take effect.
     */
    private val isDark = ThemeHelper.isDark(context)
    private val tintColor =
        ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)
    private val primaryColor =
        ContextCompat.getColor(context, if (isDark) R.color.colorPrimary else R.color.colorPrimaryAlt)

    override fun getItemCount() = matchDays.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchDayViewHolder {
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.recycler_match_day, parent, false
        )
        return MatchDayViewHolder(itemView)
    }

    /**
     * selectedItem plays no part in binding, so every cell gets the same colours.
     */
    override fun onBindViewHolder(viewHolder: MatchDayViewHolder, position: Int) {
        with(viewHolder.titleTextView) {
            setTextColor(tintColor)
        }
        with(viewHolder.dateTextView) {
            setTextColor(primaryColor)
        }
        viewHolder.titleTextView.text =
            context.getString(R.string.match_day).format(matchDays[position].name)
        viewHolder.dateTextView.text = matchDays[position].formattedDate()

        // The listener captures the position from binding, so it reports the index this holder was
        // last bound to.
        viewHolder.containerView.setOnClickListener {
            selection(position)
        }
    }
}
