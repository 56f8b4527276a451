/*
 * Caches one news row's card, image, title, "more news" label and read indicator, looked up once
 * for NewsHomeAdapter to fill on each bind.
 */
package com.velvenex.ecuador.modules.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class NewsHomeViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up as a CardView but typed as View; the adapter uses it as the click target.
     */
    val homeNewsContainerView: View = view.findViewById<CardView>(R.id.homeNewsContainerView)
    val homeNewsImageView: ImageView = view.findViewById(R.id.homeNewsImageView)
    val homeNewsTitleTextView: TextView = view.findViewById(R.id.homeNewsTitleTextView)
    val moreNewsTextView: TextView = view.findViewById(R.id.moreNewsTextView)
    val readOrNotReadImageView: ImageView = view.findViewById(R.id.readOrNotReadImageView)
}
