/*
 * Holds the image, title, description and clickable container of one search result row. The
 * lookups run once per holder. The container is the view whose click listener
 * SearchFavouritesAdapter sets or clears on each bind.
 */
package com.velvenex.ecuador.modules.favourites

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class SearchFavouriteViewHolder(
    view: View) : RecyclerView.ViewHolder(view) {
    val entityImageView: ImageView = view.findViewById(R.id.searchEntityImageView)
    val titleTextView: TextView = view.findViewById(R.id.searchEntityTextView)
    val descriptionTextView: TextView = view.findViewById(R.id.searchEntityDescriptionTextView)
    val searchEntityContainerView: View = view.findViewById<ConstraintLayout>(R.id.searchEntityContainerView)
}
