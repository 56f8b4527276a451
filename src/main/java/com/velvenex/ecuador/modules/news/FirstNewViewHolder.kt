/*
 * Holds the views of the larger row layout that NewsAdapter uses at every position divisible by
 * seven (0, 7, 14 and so on), finding each one once when the holder is created so binding never
 * searches the layout again.
 */
package com.velvenex.ecuador.modules.news

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class FirstNewViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val newsContainerView: View = view.findViewById(R.id.firstNewItemContainerView)
    val newsItemImageView: ImageView = view.findViewById(R.id.firstNewItemImageView)
    /**
     * Shows a tick or a dot for the item's read state, and the adapter tints whichever drawable is
     * set.
     */
    val readOrNotReadImageView: ImageView = view.findViewById(R.id.firstNewReadOrNotReadImageView)

    val titleTextView: TextView = view.findViewById(R.id.firstNewTitleTextView)
    val dateTextView: TextView = view.findViewById(R.id.firstNewDateTextView)
    val timeToReadTextView: TextView = view.findViewById(R.id.firstNewTimeToReadTextView)

}
