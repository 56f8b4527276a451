/*
 * Holds the views of one favourites row: image, title and description, the more-info and delete
 * controls with their labels and icon, two container views and an ExpandableLayout. All of them
 * are looked up once, when the holder is created, so binding a recycled row only reads these
 * fields.
 */
package com.velvenex.ecuador.modules.favourites

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.expandablelayout.ExpandableLayout

class FavouriteEntityViewHolder(
    view: View
): RecyclerView.ViewHolder(view) {
    /**
     * Every lookup runs at construction, so the inflated layout must contain each id. A missing id
     * makes findViewById return null, and assigning that to these non-null properties fails while
     * the holder is being created.
     */
    val entityImageView: ImageView = view.findViewById(R.id.favouriteEntityImageView)
    val titleTextView: TextView = view.findViewById(R.id.favouriteEntityTextView)
    val descriptionTextView: TextView = view.findViewById(R.id.favouriteEntityDescriptionTextView)
    val moreInfoView: View = view.findViewById(R.id.moreInfoView)
    val deleteView: View = view.findViewById(R.id.deleteView)
    val moreInfoTextView: TextView = view.findViewById(R.id.moreInfoTextView)
    val deleteTextView: TextView = view.findViewById(R.id.deleteTextView)
    val moreInfoImageView: ImageView = view.findViewById(R.id.moreInfoImageView)
    val favouriteEntityContainerView: View = view.findViewById<ConstraintLayout>(R.id.favouriteEntityContainerView)
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    val expandedView: ExpandableLayout = view.findViewById(R.id.expandedView)
}
