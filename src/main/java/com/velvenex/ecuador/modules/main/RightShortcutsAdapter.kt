/*
 * Shows favourite shortcuts as one line of text per row and hands the tapped shortcut to the
 * selection callback. Each row's text joins the shortcut's competition and description through a
 * format string resource, and its color comes from the isDark flag fixed at construction.
 */
package com.velvenex.ecuador.modules.main

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FavouriteShortcut

class RightShortcutsAdapter(private val context: Context, var shortcuts: List<FavouriteShortcut>, private val isDark: Boolean, private val selection: (FavouriteShortcut) -> Unit): RecyclerView.Adapter<RightShortcutViewHolder>(){

    /**
     * Both colors are resolved once when the adapter is created, so each bind only picks between
     * them.
     */
    val almostGray = ResourcesCompat.getColor(context.resources, R.color.almostGray, null)
    val almostBlack = ResourcesCompat.getColor(context.resources, R.color.almostBlack, null)

    override fun getItemCount(): Int {
        return shortcuts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RightShortcutViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_right_shortcuts, parent, false)

        return RightShortcutViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RightShortcutViewHolder, position: Int) {
        // The format resource takes competition first and description second, in that order.
        viewHolder.shortcutTextView.text = String.format(context.getString(R.string.favourite_shortcut_full_name), shortcuts[position].competition(context), shortcuts[position].description(context))
        viewHolder.shortcutTextView.setTextColor(if (isDark) almostGray else almostBlack)

        // The click reads shortcuts[position] at tap time, so it uses whatever list is assigned to
        // shortcuts then.
        viewHolder.shortcutContainerView.setOnClickListener {
            selection(shortcuts[position])
        }
    }

}
