/*
 * Holds the views of one favourites row, looked up once when the row is created so that each later
 * bind reuses them instead of searching the layout again.
 */
package com.velvenex.ecuador.modules.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class FavouriteEntityViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val topView: View = view.findViewById(R.id.topView)
    val imageView: ImageView = view.findViewById(R.id.entityImageView)
    val titleTextView: TextView = view.findViewById(R.id.entityTitleTextView)
    val descriptionTextView: TextView = view.findViewById(R.id.entityDescriptionTextView)
    /**
     * Looked up as a ConstraintLayout but stored as a plain View; the adapter attaches each row's
     * tap handler to it.
     */
    val containerView: View = view.findViewById<ConstraintLayout>(R.id.entityContainerView)
    val bottomView: View = view.findViewById(R.id.bottomView)
}
