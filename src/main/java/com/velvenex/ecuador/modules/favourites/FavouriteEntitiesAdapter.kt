/*
 * Shows a user's favourite teams, players, competitions or clubs as foldable cards in a
 * RecyclerView, themed for dark or light mode. The adapter is built for one SubscribableEntity
 * kind, which fixes the view type and picks the branch in onBindViewHolder that casts each list
 * item and fills its title, description, images and button listeners. Tapping a card toggles its
 * position in a set of unfolded positions and asks for a rebind, and the next bind restores the
 * expanded or collapsed state without animation. The "more info" and "delete" buttons pass the
 * bound entity to the selection listener, and clear empties the list and redraws every row.
 */
package com.velvenex.ecuador.modules.favourites

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.helpers.ThemeHelper

/**
 * Items are held as Any, so each bind checks them against the class that matches type. Assigning
 * entities directly does not notify the adapter, so a caller that replaces the list must call a
 * notify method itself; only clear does so.
 */
class FavouriteEntitiesAdapter(
    private val context: Context,
    private val listener: FavouriteEntitySelectionListener,
    private val type: SubscribableEntity,
    var entities: List<Any>
) : RecyclerView.Adapter<FavouriteEntityViewHolder>() {

    /**
     * Adapter positions whose card is expanded. onBindViewHolder reads this set, and the two click
     * handlers add or remove the bound position before requesting a rebind.
     */
    private val unfoldedIndexes = HashSet<Int>()
    /**
     * Read once at construction, so every colour and drawable choice below follows the theme that
     * was active when the adapter was created.
     */
    private val isDark = ThemeHelper.isDark(context)
    private val primaryColor = ContextCompat.getColor(context, if (isDark) R.color.colorPrimary else R.color.colorPrimaryAlt)
    private val tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    /**
     * The reverse of tintColor for the same theme: dark mode gives almostBlack here and almostGray
     * there. It colours the labels drawn on the lower button backgrounds.
     */
    private val pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount() = entities.size

    /**
     * Every row shares the enum's value as its view type, and onCreateViewHolder inflates the same
     * layout whatever that value is.
     */
    override fun getItemViewType(position: Int) = type.value

    /**
     * Holders are recycled, so each bind resets the fold state, every themed background and every
     * text colour before filling in the entity-specific content.
     */
    override fun onBindViewHolder(viewHolder: FavouriteEntityViewHolder, position: Int) {
        if (unfoldedIndexes.contains(position)) {
            // Passing false applies the state without animation, because this runs on every
            // rebind, including the one requested right after an animated toggle.
            viewHolder.expandedView.expand(false)
            viewHolder.favouriteEntityContainerView.setBackgroundResource(if (isDark) R.drawable.match_background_unfolded else R.drawable.match_background_unfolded_light)
        } else {
            viewHolder.expandedView.collapse(false)
            viewHolder.favouriteEntityContainerView.setBackgroundResource(if (isDark) R.drawable.match_background else R.drawable.match_background_light)
        }

        viewHolder.entityImageView.setBackgroundResource(if (isDark) R.drawable.player_background else R.drawable.player_background_light)
        viewHolder.titleTextView.setTextColor(if (isDark) Color.WHITE else Color.BLACK)
        viewHolder.descriptionTextView.setTextColor(tintColor)
        viewHolder.expandedView.setBackgroundResource(if (isDark) R.drawable.match_unfolded_white else R.drawable.match_unfolded_black)
        viewHolder.lowContainerView.setBackgroundResource(if (isDark) R.drawable.bottom_buttons_expanded else R.drawable.bottom_buttons_expanded_light)
        viewHolder.moreInfoView.setBackgroundResource(if (isDark) R.drawable.cardview_aux_button_2_background else R.drawable.cardview_aux_button_2_background_light)
        viewHolder.deleteView.setBackgroundResource(if (isDark) R.drawable.cardview_aux_button_background else R.drawable.cardview_aux_button_background_light)
        viewHolder.moreInfoTextView.setTextColor(pseudoTintColor)
        viewHolder.deleteTextView.setTextColor(pseudoTintColor)

        when (type) {
            SubscribableEntity.Team -> {
                // An item of another class gets a default image, empty text and null listeners.
                // This keeps a recycled holder from showing or acting on the previous row's
                // entity.
                if (entities[position] is FavouriteTeam) {
                    val entity = entities[position] as FavouriteTeam
                    viewHolder.titleTextView.text = entity.name
                    // Competition names arrive comma-separated and are shown one per line, so
                    // "A,B" becomes "A\nB". An empty string shows the "without known competitions"
                    // text instead.
                    viewHolder.descriptionTextView.text = if (entity.competitionNames.isEmpty()) context.getString(
                        R.string.without_known_competitions
                    ) else entity.competitionNames.replace(",", "\n")
                    viewHolder.moreInfoView.setOnClickListener {
                        listener.seeFavouriteEntity(null, null, null, entity, viewHolder.entityImageView, viewHolder.titleTextView)
                    }
                    viewHolder.deleteView.setOnClickListener {
                        listener.deleteFavouriteEntity(null, null, null, entity)
                    }
                    // An image URL containing this marker, checked case-insensitively, is replaced
                    // by the bundled default crests. Any other URL is loaded with a circle crop
                    // and falls back to the same defaults if the load fails.
                    var filteredImage = if (entity.image.lowercase().contains("sinescudo.")) false else true
                    if (filteredImage) {
                        Glide.with(context).load(entity.image).apply(RequestOptions().error(R.drawable.default_team_mini_circular).circleCrop()).into(viewHolder.moreInfoImageView)
                        Glide.with(context).load(entity.image).apply(RequestOptions().error(R.drawable.default_team_circular).circleCrop()).into(viewHolder.entityImageView)
                    } else {
                        Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.moreInfoImageView)
                        Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.entityImageView)
                    }
                } else {
                    Glide.with(context).load(R.drawable.default_team_circular).apply(RequestOptions.circleCropTransform()).into(viewHolder.entityImageView)
                    viewHolder.titleTextView.text = ""
                    viewHolder.descriptionTextView.text = ""
                    viewHolder.moreInfoView.setOnClickListener(null)
                    viewHolder.deleteView.setOnClickListener(null)
                }
            }
            SubscribableEntity.Player -> {
                if (entities[position] is FavouritePlayer) {
                    val entity = entities[position] as FavouritePlayer
                    viewHolder.titleTextView.text = entity.name
                    // The nickname is preferred, and the player class is shown only when the
                    // nickname is empty.
                    viewHolder.descriptionTextView.text = if (entity.nickName.isEmpty()) entity.playerClass else entity.nickName
                    viewHolder.moreInfoView.setOnClickListener {
                        // For players the description view, not the title view, is the second view
                        // passed with the image to seeFavouriteEntity.
                        listener.seeFavouriteEntity(null, null, entity, null, viewHolder.entityImageView, viewHolder.descriptionTextView)
                    }
                    viewHolder.deleteView.setOnClickListener {
                        listener.deleteFavouriteEntity(null, null, entity, null)
                    }

                    // Only URLs starting with "http" are fetched. Anything else, and any URL
                    // containing "default.jpg", uses the bundled player images.
                    if (entity.image.startsWith("http")) {
                        val filteredImage = if (entity.image.lowercase().contains("default.jpg")) false else true
                        if (filteredImage) {
                            Glide.with(context).load(entity.image)
                                .apply(RequestOptions().error(R.drawable.default_player_mini_circle).circleCrop()).into(viewHolder.moreInfoImageView)
                            Glide.with(context).load(entity.image)
                                .apply(RequestOptions().error(R.drawable.default_player_circle).circleCrop()).into(viewHolder.entityImageView)
                        } else {
                            Glide.with(context).load(R.drawable.default_player_mini_circle).into(viewHolder.moreInfoImageView)
                            Glide.with(context).load(R.drawable.default_player_circle).into(viewHolder.entityImageView)
                        }
                    } else {
                        Glide.with(context).load(R.drawable.default_player_mini_circle).into(viewHolder.moreInfoImageView)
                        Glide.with(context).load(R.drawable.default_player_circle).into(viewHolder.entityImageView)
                    }
                } else {
                    Glide.with(context).load(R.drawable.default_player_circle).into(viewHolder.entityImageView)
                    Glide.with(context).load(R.drawable.default_player_mini_circle).into(viewHolder.moreInfoImageView)
                    viewHolder.titleTextView.text = ""
                    viewHolder.descriptionTextView.text = ""
                    viewHolder.moreInfoView.setOnClickListener(null)
                    viewHolder.deleteView.setOnClickListener(null)
                }
            }
            SubscribableEntity.Competition -> {
                // Competitions have no per-item image, so both image views always get the default
                // drawable, loaded before the item's type is checked.
                Glide.with(context).load(R.drawable.default_competition).apply(RequestOptions.circleCropTransform()).into(viewHolder.entityImageView)
                Glide.with(context).load(R.drawable.default_competition).apply(RequestOptions.circleCropTransform()).into(viewHolder.moreInfoImageView)
                if (entities[position] is FavouriteCompetition) {
                    val entity = entities[position] as FavouriteCompetition
                    // The title and description come from the entity's own context-aware methods
                    // rather than from stored fields.
                    viewHolder.titleTextView.text = entity.competition(context)
                    viewHolder.descriptionTextView.text = entity.description(context)
                    viewHolder.moreInfoView.setOnClickListener {
                        listener.seeFavouriteEntity(null, entity, null, null, viewHolder.entityImageView, viewHolder.titleTextView)
                    }
                    viewHolder.deleteView.setOnClickListener {
                        listener.deleteFavouriteEntity(null, entity, null, null)
                    }
                }
            }
            SubscribableEntity.Club -> {
                if (entities[position] is FavouriteClub) {
                    val entity = entities[position] as FavouriteClub
                    // This marker check has no trailing dot, so it matches more URLs than the team
                    // branch does.
                    var filteredImage = if (entity.image.lowercase().contains("sinescudo")) false else true
                    if (filteredImage) {
                        Glide.with(context).load(entity.image).apply(RequestOptions().error(R.drawable.default_team_mini_circular).circleCrop()).into(viewHolder.moreInfoImageView)
                        Glide.with(context).load(entity.image).apply(RequestOptions().error(R.drawable.default_team_circular).circleCrop()).into(viewHolder.entityImageView)
                    } else {
                        Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.moreInfoImageView)
                        Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.entityImageView)
                    }
                    viewHolder.titleTextView.text = entity.name
                    // A negative teamsCount is shown as 0; for example, -1 fills the format string
                    // with 0.
                    viewHolder.descriptionTextView.text = String.format(context.getString(R.string.club_teams), if (entity.teamsCount >= 0) entity.teamsCount else 0)
                    viewHolder.moreInfoView.setOnClickListener {
                        // The listener takes club, competition, player and team in that order,
                        // with one non-null slot identifying the kind. The image and title views
                        // are passed along with the entity.
                        listener.seeFavouriteEntity(entity, null, null, null, viewHolder.entityImageView, viewHolder.titleTextView)
                    }
                    viewHolder.deleteView.setOnClickListener {
                        listener.deleteFavouriteEntity(entity, null, null, null)
                    }
                } else {
                    Glide.with(context).load(R.drawable.default_team_circular).into(viewHolder.entityImageView)
                    Glide.with(context).load(R.drawable.default_team_mini_circular).into(viewHolder.moreInfoImageView)
                    viewHolder.titleTextView.text = ""
                    viewHolder.descriptionTextView.text = ""
                    viewHolder.moreInfoView.setOnClickListener(null)
                    viewHolder.deleteView.setOnClickListener(null)
                }
            }
        }

        // The lambda captures the position from this bind. It animates the toggle, updates the
        // set, then requests a rebind so the unfolded or folded background is swapped in and the
        // state is reapplied.
        viewHolder.favouriteEntityContainerView.setOnClickListener {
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

        // Same toggle as the container's handler, so tapping the expanded area also folds or
        // unfolds the card.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteEntityViewHolder {
        // Inflating against the parent without attaching gives the row the parent's layout params
        // while RecyclerView still adds the view itself.
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_favourite_entity, parent, false)
        return FavouriteEntityViewHolder(view)
    }

    /**
     * Replaces the list with an empty one and redraws everything. The unfolded positions set is
     * left unchanged.
     */
    fun clear() {
        entities = listOf()
        notifyDataSetChanged()
    }
}
