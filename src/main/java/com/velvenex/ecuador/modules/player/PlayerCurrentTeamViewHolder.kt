/*
 * Holds the views of one current-team row: the container, team image, team name, player card and
 * an auxiliary text. They are looked up once when the holder is created, so binding code can set
 * them without searching the row again.
 */
package com.velvenex.ecuador.modules.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class PlayerCurrentTeamViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val containerView: View = view.findViewById<ConstraintLayout>(R.id.currentTeamContainerView)
    val teamImageView: ImageView = view.findViewById(R.id.currentTeamImageView)
    val teamTextView: TextView = view.findViewById(R.id.currentTeamTextView)
    val playerCardView: CardView = view.findViewById(R.id.currentTeamPlayerCardView)
    val currentTeamAuxTextView: TextView = view.findViewById(R.id.currentTeamAuxTextView)
}
