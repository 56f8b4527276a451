/*
 * Holds the views of one plain team row, looked up by id once when the holder is created. The
 * adapter then sets their backgrounds, text, image and click listener on each bind.
 */
package com.velvenex.ecuador.modules.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class PlayerTeamsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val containerView: View = view.findViewById<ConstraintLayout>(R.id.containerView)
    val teamImageView: ImageView = view.findViewById(R.id.teamImageView)
    val teamTextView: TextView = view.findViewById(R.id.teamTextView)
    val playerCardView: View = view.findViewById<CardView>(R.id.teamPlayerCardView)
}
