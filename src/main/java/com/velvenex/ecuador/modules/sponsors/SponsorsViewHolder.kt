/*
 * Holds the views of one sponsor row, found once when the row is created so that binding a row
 * needs no further lookups.
 */
package com.velvenex.ecuador.modules.sponsors

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class SponsorsViewHolder(val view: View): RecyclerView.ViewHolder(view) {
    val sponsorImageView: ImageView = view.findViewById<ImageView>(R.id.sponsorImageView)
    val sponsorNameTextView: TextView = view.findViewById<TextView>(R.id.sponsorNameTextView)
    val sponsorOverlayImageView: ImageView = view.findViewById<ImageView>(R.id.sponsorOverlayImageView)
    /**
     * Found as a CardView but exposed as a plain View.
     */
    val sponsorContainerView: View = view.findViewById<CardView>(R.id.sponsorContainerView)
}
