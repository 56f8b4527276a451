/*
 * Caches, once per created row, the views that LineUpsAdapter fills for one line-up row, which is
 * split into a local half and a visitor half with matching views. Every id must exist in the
 * inflated layout: findViewById's result is assigned to non-null properties, so a missing view
 * throws while the holder is built.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class LineUpsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val localCardView: View = view.findViewById(R.id.localCardView)
    val localContainerView: View = view.findViewById(R.id.localContainerView)
    val visitorContainerView: View = view.findViewById(R.id.visitorContainerView)
    val visitorCardView: View = view.findViewById(R.id.visitorCardView)
    val localTextView: TextView = view.findViewById(R.id.localTextView)
    val localImageView: ImageView = view.findViewById(R.id.localImageView)
    val localGoalkeeperImageView: ImageView = view.findViewById(R.id.localGoalkeeperImageView)
    val visitorTextView: TextView = view.findViewById(R.id.visitorTextView)
    val visitorImageView: ImageView = view.findViewById(R.id.visitorImageView)
    val visitorGoalkeeperImageView: ImageView = view.findViewById(R.id.visitorGoalkeeperImageView)
    val localCaptainTextView: TextView = view.findViewById(R.id.localCaptainTextView)
    val visitorCaptainTextView: TextView = view.findViewById(R.id.visitorCaptainTextView)

}
