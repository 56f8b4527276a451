/*
 * Holds the views of one app row, looked up once when the holder is created so each bind reuses
 * them. If an id is missing from the layout, assigning the result to these non-null fields fails
 * at creation.
 */
package com.velvenex.ecuador.modules.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class RFEFAppViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val appImageView: ImageView = view.findViewById(R.id.appImageView)
    val appContainerView: View = view.findViewById(R.id.appContainerView)
    val iconImageView: ImageView = view.findViewById(R.id.iconImageView)
    val appNameTextView: TextView = view.findViewById(R.id.appNameTextView)
    val appDescriptionTextView: TextView = view.findViewById(R.id.appDescriptionTextView)
}
