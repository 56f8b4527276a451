/*
 * Holds the views of the regular news row, found once when the holder is created. Besides the
 * content, NewsAdapter uses these views on every bind to recolour the date, time to read, title,
 * background and separator for the current theme.
 */
package com.velvenex.ecuador.modules.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class NewsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val newsContainerView: View = view.findViewById(R.id.newsItemContainerView)
    val newsItemImageView: ImageView = view.findViewById(R.id.newsItemImageView)

    val titleTextView: TextView = view.findViewById(R.id.titleTextView)
    val dateTextView: TextView = view.findViewById(R.id.dateTextView)
    val timeToReadTextView: TextView = view.findViewById(R.id.timeToReadTextView)
    /**
     * The adapter sets a tick or a dot here and then tints it with the date colour.
     */
    val readOrNotReadImageView: ImageView = view.findViewById(R.id.readOrNotReadImageView)
    val newBackgroundView: View = view.findViewById(R.id.newBackgroundView)
    val timeToReadImageView: ImageView = view.findViewById(R.id.timeToReadImageView)
    val separatorView: View = view.findViewById(R.id.separatorView)

}
