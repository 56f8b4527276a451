/*
 * Shows one kind of saved favourite (clubs, competitions, players, shortcuts or teams) in a
 * RecyclerView and reports taps to a DatabaseEntitySelectionListener. The kind is fixed by type at
 * construction, and it drives both the layout picked in onCreateViewHolder and the branch taken in
 * onBindViewHolder. Each bind first reapplies the theme colours, then casts the item at that
 * position to the expected favourite class. A null or mismatched item gets placeholder content and
 * no click handler. Images load through Glide with a circular crop, and default drawables replace
 * missing or failed images.
 */
package com.velvenex.ecuador.modules.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.DatabaseEntity
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * entities is typed Any?, so a row can be null or of another class; such rows take the placeholder
 * branch instead of throwing. type must match the element class, or every row shows as a
 * placeholder.
 */
class HomeEntitiesAdapter(private val context: Context, private val listener: DatabaseEntitySelectionListener, private val type: DatabaseEntity, var entities: List<Any?>):
    RecyclerView.Adapter<FavouriteEntityViewHolder>() {

    /**
     * The theme flag and the colours derived from it are read once, when the adapter is built. In
     * dark mode the gray and black tints swap, and the alternative primary colour is used.
     */
    private var isDark: Boolean = ThemeHelper.isDark(context)
    private var tintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    private var pseudoTintColor: Int = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)
    private var primaryColor: Int = ContextCompat.getColor(context, if (isDark) R.color.colorPrimaryAlt else R.color.colorPrimary)

    /**
     * Every position reports the same view type, so all rows in one adapter share a single layout.
     */
    override fun getItemViewType(position: Int): Int {
        return type.id
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    /**
     * Competitions and shortcuts use the competition row layout; clubs, players and teams fall to
     * the generic entity layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteEntityViewHolder {
        return when(viewType) {
            DatabaseEntity.Competition.id, DatabaseEntity.Shortcut.id -> {
                FavouriteEntityViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_home_fragment_favourite_competition, parent, false))
            }
            else -> {
                FavouriteEntityViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_home_fragment_favourite_entity, parent, false))
            }
        }
    }

    override fun onBindViewHolder(viewHolder: FavouriteEntityViewHolder, position: Int) {

        // Colours and the image background are set again on every bind, because a recycled holder
        // may have shown another row before.
        viewHolder?.apply {
            topView.setBackgroundColor(tintColor)
            bottomView.setBackgroundColor(tintColor)
            titleTextView.setTextColor(tintColor)
            descriptionTextView.setTextColor(primaryColor)
            imageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        }

        // Only the last row hides its bottom divider. With 3 entities, position 2 gets GONE while
        // positions 0 and 1 stay VISIBLE.
        viewHolder.bottomView.visibility = if (position == entities.size - 1) View.GONE else View.VISIBLE

        when(type) {
            DatabaseEntity.Club -> {

                (entities[position] as? FavouriteClub)?.let {

                    val options = RequestOptions()
                        .error(R.drawable.default_team_circular)
                        .apply(RequestOptions.circleCropTransform())

                    Glide.with(context)
                        .load(it.image)
                        .apply(options)
                        .into(viewHolder.imageView)

                    viewHolder.titleTextView.text = it.name
                    // Negative team counts are shown as 0, so a count of -1 is formatted into
                    // club_teams as 0.
                    viewHolder.descriptionTextView.text = String.format(context.getString(R.string.club_teams), if(it.teamsCount >= 0) it.teamsCount else 0)

                    // The click listener is replaced on every bind, so a recycled row never
                    // reports the item it showed before.
                    viewHolder.containerView.setOnClickListener { _ ->
                        listener.ddbbEntityClicked(club = it, imageview = viewHolder.imageView, textview = viewHolder.titleTextView)
                    }
                } ?: kotlin.run {
                    // Placeholder for a null or non-club item. The listener is cleared so that
                    // tapping the row does nothing.
                    Glide.with(context)
                        .load(R.drawable.default_team_circular)
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.imageView)

                    viewHolder.titleTextView.text = ""
                    viewHolder.descriptionTextView.text = ""
                    viewHolder.containerView.setOnClickListener(null)
                }
            }
            DatabaseEntity.Competition -> {

                // The default competition image is loaded before the cast, so it appears whether
                // or not the item is valid.
                Glide.with(context)
                    .load(R.drawable.default_competition)
                    .apply(RequestOptions.circleCropTransform())
                    .into(viewHolder.imageView)

                (entities[position] as? FavouriteCompetition)?.let {

                    viewHolder.titleTextView.text = it.competition(context)
                    viewHolder.descriptionTextView.text = it.description(context)

                    viewHolder.containerView.setOnClickListener { _ ->
                        listener.ddbbEntityClicked(competition = it, imageview = viewHolder.imageView, textview = viewHolder.titleTextView)
                    }
                } ?: kotlin.run {
                    viewHolder.titleTextView.text = ""
                    viewHolder.descriptionTextView.text = ""
                    viewHolder.containerView.setOnClickListener(null)
                }
            }
            DatabaseEntity.Player -> {
                (entities[position] as? FavouritePlayer)?.let {

                    val options = RequestOptions()
                        .error(R.drawable.default_player_circle)
                        .apply(RequestOptions.circleCropTransform())

                    if (it.image.startsWith("http") && !it.image.lowercase().contains("default")) {
                        Glide.with(context)
                            .load(it.image)
                            .apply(options)
                            .into(viewHolder.imageView)
                    } else {
                        // This fallback loads the bundled drawable without the circular crop used
                        // in the other image loads.
                        Glide.with(context)
                            .load(R.drawable.default_player_circle)
                            .into(viewHolder.imageView)
                    }

                    viewHolder.titleTextView.text = it.name
                    viewHolder.descriptionTextView.text = it.playerClass

                    viewHolder.containerView.setOnClickListener { _ ->
                        listener.ddbbEntityClicked(player = it, imageview = viewHolder.imageView, textview = viewHolder.titleTextView)
                    }
                } ?: kotlin.run {
                    Glide.with(context)
                        .load(R.drawable.default_player_circle)
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.imageView)

                    viewHolder.titleTextView.text = ""
                    viewHolder.containerView.setOnClickListener(null)
                }
            }
            DatabaseEntity.Shortcut -> {
                Glide.with(context)
                    .load(R.drawable.default_competition)
                    .apply(RequestOptions.circleCropTransform())
                    .into(viewHolder.imageView)

                (entities[position] as? FavouriteShortcut)?.let {

                    viewHolder.titleTextView.text = it.competition(context)
                    viewHolder.descriptionTextView.text = it.description(context)

                    // Unlike the other kinds, a shortcut tap passes no image or title view to the
                    // listener.
                    viewHolder.containerView.setOnClickListener { _ ->
                        listener.ddbbEntityClicked(shortcut = it)
                    }
                } ?: kotlin.run {
                    viewHolder.titleTextView.text = ""
                    viewHolder.descriptionTextView.text = ""
                    viewHolder.containerView.setOnClickListener(null)
                }
            }
            DatabaseEntity.Team -> {
                (entities[position] as? FavouriteTeam)?.let {

                    val options = RequestOptions()
                        .error(R.drawable.default_team_circular)
                        .apply(RequestOptions.circleCropTransform())

                    Glide.with(context)
                        .load(it.image)
                        .apply(options)
                        .into(viewHolder.imageView)

                    viewHolder.titleTextView.text = it.name
                    // Comma-separated competition names are shown one per line, so "A,B" becomes
                    // "A" above "B". An empty string shows the without_known_competitions text
                    // instead.
                    viewHolder.descriptionTextView.text = if (it.competitionNames.isNotEmpty()) {
                        it.competitionNames.replace(",", "\n")
                    } else {
                        context.getString(R.string.without_known_competitions)
                    }

                    viewHolder.containerView.setOnClickListener { _ ->
                        listener.ddbbEntityClicked(team = it, imageview = viewHolder.imageView, textview = viewHolder.titleTextView)
                    }
                } ?: kotlin.run {
                    // Placeholder team image for a null or non-team row; the click listener is
                    // also cleared so the row ignores taps.
                    Glide.with(context)
                        .load(R.drawable.default_team_circular)
                        .apply(RequestOptions.circleCropTransform())
                        .into(viewHolder.imageView)

                    viewHolder.titleTextView.text = ""
                    viewHolder.containerView.setOnClickListener(null)
                }
            }
        }
    }
}
