/*
 * Binds a list of match entries to expandable cards that show the local and visitor team names and
 * crests, with colours and backgrounds chosen by the current light or dark theme. Expansion state
 * lives in a set of unfolded positions. onBindViewHolder reads that set to restore each card, and
 * the click listeners and registerToggle change it. Tapping a card toggles its set entry, animates
 * the change and asks the adapter to rebind that row. The "more info" buttons hand the holder and
 * item back through the teamSelection callback.
 */
package com.velvenex.ecuador.modules.competitions.calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.helpers.ThemeHelper

class CalendarsAdapter(
    private val context: Context,
    var calendars: List<CalendarItem>,
    val teamSelection: (CalendarViewHolder, CalendarItem, Boolean) -> Unit,
    val recyclerView: RecyclerView
) : RecyclerView.Adapter<CalendarViewHolder>() {
    /**
     * Holds adapter positions, not items, so an entry follows whatever item sits at that position.
     */
    private val unfoldedIndexes = HashSet<Int>()
    /**
     * The theme is read once at construction, so these colours keep their values if the theme
     * changes while the adapter is alive.
     */
    private var isDark = ThemeHelper.isDark(context)
    private var tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    /**
     * Swapped against tintColor: a light colour in dark mode becomes dark here, and the reverse.
     */
    private var pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount() = calendars.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_calendar, parent, false)
        return CalendarViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: CalendarViewHolder, position: Int) {
        // Holders are recycled, so each bind sets the expansion and backgrounds in both branches,
        // passing false to skip animation, rather than leaving a previous row's state behind.
        if (unfoldedIndexes.contains(position)) {
            viewHolder.expandedView.expand(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        } else {
            viewHolder.expandedView.collapse(false)
            viewHolder.unfoldedContainerView1.setBackgroundResource(if (isDark) R.drawable.match_background else R.drawable.match_background_light)
        }

        viewHolder.localTeamImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.visitorTeamImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)

        viewHolder.localTeamTextView.setTextColor(tintColor)
        viewHolder.visitorTeamTextView.setTextColor(tintColor)
        viewHolder.vsTextView.setTextColor(tintColor)
        viewHolder.expandedView.setBackgroundResource(if (isDark) R.drawable.match_unfolded_white else R.drawable.match_unfolded_black)
        viewHolder.lowContainerView.setBackgroundResource(if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)

        viewHolder.moreLocalInfoView.setBackgroundResource(if (isDark) R.drawable.cardview_aux_button_2_background else R.drawable.cardview_aux_button_2_background_light)
        viewHolder.moreVisitorInfoView.setBackgroundResource(if (isDark) R.drawable.cardview_aux_button_background else R.drawable.cardview_aux_button_background_light)
        viewHolder.localTeamInfoTextView.setTextColor(pseudoTintColor)
        viewHolder.visitorTeamInfoTextView.setTextColor(pseudoTintColor)

        // position must be below calendars.size, which getItemCount reports.
        val calendar = calendars[position]
        // The same default crest serves as loading placeholder and error fallback, and the loaded
        // image is cropped to a circle.
        val errorImagesOptions = RequestOptions().error(R.drawable.default_team_circular).placeholder(R.drawable.default_team_circular).apply(RequestOptions.circleCropTransform())
        val miniErrorImagesOptions = RequestOptions().error(R.drawable.default_team_mini_circular).placeholder(R.drawable.default_team_mini_circular).apply(RequestOptions.circleCropTransform())

        // URLs containing "sinescudo" have no crest, so the default image is shown instead
        if (calendar.localImageUrl != null && !calendar.localImageUrl!!.contains("sinescudo")) {
            // The thumbnail and the large crest load the same URL with differently sized defaults.
            Glide.with(context).load(calendar.localImageUrl).apply(miniErrorImagesOptions).into(viewHolder.localThumbnailTeamImageView)
            Glide.with(context).load(calendar.localImageUrl).apply(errorImagesOptions).into(viewHolder.localTeamImageView)
        } else {
            // Loading the default drawables explicitly replaces any crest a recycled holder still
            // shows.
            Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.localThumbnailTeamImageView)
            Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.localTeamImageView)
        }

        if (calendar.visitorImageUrl != null && !calendar.visitorImageUrl!!.contains("sinescudo")) {
            Glide.with(context).load(calendar.visitorImageUrl).apply(miniErrorImagesOptions).into(viewHolder.visitorThumbnailTeamImageView)
            Glide.with(context).load(calendar.visitorImageUrl).apply(errorImagesOptions).into(viewHolder.visitorTeamImageView)
        } else {
            Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.visitorThumbnailTeamImageView)
            Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.visitorTeamImageView)
        }

        viewHolder.localTeamTextView.text = calendar.localName()
        viewHolder.visitorTeamTextView.text = calendar.visitorName()

        // The lambdas capture this holder and item, so the callback gets the row that was bound.
        viewHolder.moreLocalInfoView.setOnClickListener { teamSelection(viewHolder, calendar, true) }
        viewHolder.moreVisitorInfoView.setOnClickListener { teamSelection(viewHolder, calendar, false) }

        // Toggles the set entry, runs the animated expand or collapse, then rebinds the row so its
        // background matches the new state. The rebind calls expand or collapse again without
        // animation.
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

        // Tapping the expanded area runs the same toggle, so the card can be folded from either
        // view.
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
     * Old positions are meaningless for a new list, so every card starts collapsed before all rows
     * are rebound.
     */
    fun resetCalendars(calendars: List<CalendarItem>) {
        this.calendars = calendars
        unfoldedIndexes.clear()
        notifyDataSetChanged()
    }

    /**
     * Only flips the set entry, with no animation and no notify call. The row's view changes only
     * when it is next bound.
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
