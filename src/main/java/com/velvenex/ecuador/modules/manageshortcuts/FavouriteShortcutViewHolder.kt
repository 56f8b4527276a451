/*
 * Holds the views of one favourite-shortcut row, looked up once when the holder is created.
 * ManageShortcutsAdapter then recolors and refills them on every bind without searching the layout
 * again.
 */
package com.velvenex.ecuador.modules.manageshortcuts

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

class FavouriteShortcutViewHolder (view: View): RecyclerView.ViewHolder(view){
    val entityImageView: ImageView = view.findViewById(R.id.favouriteEntityImageView)
    val titleTextView: TextView = view.findViewById(R.id.favouriteEntityTextView)
    val descriptionTextView: TextView = view.findViewById(R.id.favouriteEntityDescriptionTextView)
    val deleteView: View = view.findViewById(R.id.deleteView)
    val deleteTextView: TextView = view.findViewById(R.id.deleteTextView)
    /**
     * The lookup is typed as ConstraintLayout but stored as View, since only View methods are used
     * on it.
     */
    val favouriteEntityContainerView: View = view.findViewById<ConstraintLayout>(R.id.favouriteEntityContainerView)
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    /**
     * This is the panel that the adapter opens and closes for each row.
     */
    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)

}
