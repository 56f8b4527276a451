/*
 * Lists favourite shortcuts as expandable rows, each with a delete button that passes its shortcut
 * to deletionListener. Which rows are open is kept by adapter position in unfoldedIndexes. A tap
 * on the row or on its open panel flips that position, opens or closes the panel and asks for a
 * rebind. onBindViewHolder then sets the panel and background to match the stored state. Theme
 * colors and drawables are chosen from isDark, which is read once at construction. clear empties
 * the list and redraws every row.
 */
package com.velvenex.ecuador.modules.manageshortcuts

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.helpers.ThemeHelper

class ManageShortcutsAdapter(private val context: Context, var entities: List<FavouriteShortcut>, val deletionListener: (FavouriteShortcut) -> Unit): RecyclerView.Adapter<FavouriteShortcutViewHolder>() {

    // Positions whose detail panel is currently expanded
    private val unfoldedIndexes = HashSet<Int>()

    /**
     * Read once here, so every bind in this adapter's lifetime uses the same light or dark
     * palette.
     */
    private var isDark = ThemeHelper.isDark(context)
    private var primaryColor = ContextCompat.getColor(context, if (isDark) R.color.colorPrimary else R.color.colorPrimaryAlt)
    private var tintColor = ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
    /**
     * This is the reverse of tintColor; for example, dark mode gives almostGray descriptions and
     * almostBlack delete text.
     */
    private var pseudoTintColor = ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavouriteShortcutViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_favourite_shortcut, parent, false)
        return FavouriteShortcutViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: FavouriteShortcutViewHolder, position: Int) {
        // A recycled holder may still show another row's state, so the panel and background are
        // always reset from unfoldedIndexes.
        if (unfoldedIndexes.contains(position)) {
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
        viewHolder.deleteView.setBackgroundResource(if (isDark) R.drawable.cardview_aux_button_3_background else R.drawable.cardview_aux_button_3_background_light)
        viewHolder.deleteTextView.setTextColor(pseudoTintColor)

        // Every row gets the same circle-cropped default_competition image, whatever its shortcut.
        Glide.with(context)
            .load(R.drawable.default_competition)
            .apply(RequestOptions.circleCropTransform())
            .into(viewHolder.entityImageView)
        viewHolder.titleTextView.text = entities[position].competition(context)
        viewHolder.descriptionTextView.text = entities[position].description(context)

        // entities[position] is read when the tap happens, so the listener gets the entry that is
        // at that index then.
        viewHolder.deleteView.setOnClickListener {
            deletionListener(entities[position])
        }

        // Tapping a closed row at position 3 adds 3 to the set, opens the panel and calls
        // notifyItemChanged(3). The rebind then takes the unfolded branch and swaps in the
        // unfolded background.
        viewHolder.favouriteEntityContainerView.setOnClickListener() {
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

        // This repeats the row toggle, so a tap on the open panel also closes it and clears its
        // position from the set.
        viewHolder.expandedView.setOnClickListener() {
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
     * Replaces the list with an empty one, so getItemCount returns 0, and redraws every row at
     * once.
     */
    public fun clear() {
        entities = listOf()
        notifyDataSetChanged()
    }
}
