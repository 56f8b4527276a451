/*
 * Shows the results of one search as rows with an image, a title and a description, and passes the
 * tapped result object itself to selection. Each adapter is built for a single SubscribableEntity
 * kind and holds entities as List<Any>. In the club, player and team branches, every row checks
 * that its element has the expected class, and otherwise shows a placeholder image, blank text and
 * no click action. clearEntities empties the list, which showSearching does whenever the search
 * panel opens.
 */
package com.velvenex.ecuador.modules.favourites

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.SearchClub
import com.velvenex.ecuador.entities.SearchPlayer
import com.velvenex.ecuador.entities.SearchTeam
import com.velvenex.ecuador.entities.SubscribableEntity

/**
 * Assigning entities directly does not refresh the list on its own; clearEntities both replaces
 * the list and notifies the view.
 */
class SearchFavouritesAdapter(
    private val context: Context,
    private val type: SubscribableEntity,
    var entities: List<Any>,
    val selection: (Any) -> Unit
) : RecyclerView.Adapter<SearchFavouriteViewHolder>() {
    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchFavouriteViewHolder  {
        val inflater = LayoutInflater.from(context)
        return SearchFavouriteViewHolder(
            inflater.inflate(
                R.layout.recycler_search_entities,
                parent,
                false
            )
        )
    }

    /**
     * The club, player and team branches each set the image, title, description and click
     * listener. This way a recycled holder does not keep values from an earlier row.
     */
    override fun onBindViewHolder(viewHolder: SearchFavouriteViewHolder, position: Int) {
        when(type){
            SubscribableEntity.Club -> {
                entities[position].let {
                    if (it is SearchClub){
                        // A club image whose path contains the marker substring, in any letter
                        // case, gets the default team drawable instead of a network load. A null
                        // image counts as an empty string, so it goes to the network branch.
                        if ((it.image ?: "").toLowerCase().contains("sinescudo")) {
                            Glide.with(context)
                                .load(R.drawable.default_team_circular)
                                .into(viewHolder.entityImageView)
                        } else {
                            // Network images are cropped to a circle, and the default drawable is
                            // shown when loading fails.
                            Glide.with(context)
                                .load(it.image)
                                .apply(
                                    RequestOptions()
                                        .error(R.drawable.default_team_circular)
                                        .circleCrop()
                                )
                                .into(viewHolder.entityImageView)
                        }

                        viewHolder.titleTextView.text = it.name()
                        // The club_teams string is filled with the number of teams, or with 0 when
                        // the list is null.
                        viewHolder.descriptionTextView.text = String.format(context.getString(R.string.club_teams), it.teams?.size ?: 0)
                        // The listener captures the bound club, so a tap passes that object to
                        // selection rather than the row position.
                        viewHolder.searchEntityContainerView.setOnClickListener { view ->
                            selection(it)
                        }

                    } else {
                        Glide.with(context)
                            .load(R.drawable.default_team_circular)
                            .into(viewHolder.entityImageView)

                        viewHolder.titleTextView.text = ""
                        viewHolder.descriptionTextView.text = ""

                        // Removing the listener keeps a recycled holder from firing selection for
                        // an element bound earlier.
                        viewHolder.searchEntityContainerView.setOnClickListener(null as View.OnClickListener?)
                    }
                }
            }

            SubscribableEntity.Competition -> {}

            SubscribableEntity.Player -> {
                entities[position].let {
                    if (it is SearchPlayer){
                        // The image path is lowercased before the check, so "DEFAULT.JPG" also
                        // selects the placeholder. A null image becomes an empty string.
                        if ((it.image?.toLowerCase() ?: "").contains("default.jpg")) {
                            Glide.with(context)
                                .load(R.drawable.default_player_circle)
                                .into(viewHolder.entityImageView)
                        } else {
                            Glide.with(context)
                                .load(it.image)
                                .apply(
                                    RequestOptions()
                                        .error(R.drawable.default_player_circle)
                                        .circleCrop()
                                )
                                .into(viewHolder.entityImageView)
                        }

                        viewHolder.titleTextView.text = it.name()
                        // The nickname is preferred; an empty nickname falls back to playerClass.
                        viewHolder.descriptionTextView.text = if (it.nickName().isNotEmpty()) it.nickName() else it.playerClass()
                        viewHolder.searchEntityContainerView.setOnClickListener { view ->
                            selection(it)
                        }

                    } else {
                        Glide.with(context)
                            .load(R.drawable.default_player_circle)
                            .into(viewHolder.entityImageView)

                        viewHolder.titleTextView.text = ""
                        viewHolder.descriptionTextView.text = ""

                        viewHolder.searchEntityContainerView.setOnClickListener(null as View.OnClickListener?)
                    }
                }
            }

            SubscribableEntity.Team -> {
                entities[position].let {
                    if (it is SearchTeam){
                        viewHolder.titleTextView.text = it.name()
                        // Competition names are shown one per line, so two names give two lines. A
                        // null or empty list shows without_known_competitions instead.
                        viewHolder.descriptionTextView.text = it.competitionNames()?.let {names ->
                                if (names.isNotEmpty()){
                                    names.joinToString("\n")
                                } else{
                                    context.getString(R.string.without_known_competitions)
                                }
                        } ?: context.getString(R.string.without_known_competitions)

                        viewHolder.searchEntityContainerView.setOnClickListener { view ->
                            selection(it)
                        }

                        // Unlike the club check, this one is case-sensitive and needs the marker
                        // followed by a dot. A null image makes the comparison false, so the image
                        // is loaded from the network.
                        if (it.image?.contains("sinescudo.") == true){
                            Glide.with(context)
                                .load(R.drawable.default_team_circular)
                                .into(viewHolder.entityImageView)
                        } else {
                            Glide.with(context)
                                .load(it.image)
                                .apply(
                                    RequestOptions()
                                        .error(R.drawable.default_team_circular)
                                        .circleCrop()
                                )
                                .into(viewHolder.entityImageView)
                        }

                    } else {
                        Glide.with(context)
                            .load(R.drawable.default_team_circular)
                            .into(viewHolder.entityImageView)

                        viewHolder.titleTextView.text = ""
                        viewHolder.descriptionTextView.text = ""

                        viewHolder.searchEntityContainerView.setOnClickListener(null as View.OnClickListener?)
                    }
                }
            }
        }
    }

    /**
     * Replaces the list with an empty one and redraws every row, so results from the previous
     * search do not appear when the panel reopens.
     */
    fun clearEntities() {
        entities = emptyList()
        notifyDataSetChanged()
    }
}
