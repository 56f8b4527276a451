/*
 * Caches the views of one competition stats row, so PlayerStatsAdapter's binding only sets
 * backgrounds, colours and texts. Played games, goals, minutes, yellow, double yellow and red
 * cards each have a value text view and an Aux text view. The adapter colours both views but
 * writes text only into the value views.
 */
package com.velvenex.ecuador.modules.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class PlayerStatsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up as a ConstraintLayout but kept as a plain View, because only its background is
     * set; lowContainerView below is handled the same way.
     */
    val unfoldedContainerView1: View = view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView1)
    val competitionTextView: TextView = view.findViewById(R.id.competitionTextView)
    val competitionImageView: ImageView = view.findViewById(R.id.competitionImageView)
    val playedGamesTextView: TextView = view.findViewById(R.id.playedGamesTextView)
    val minutesTextView: TextView = view.findViewById(R.id.minutesTextView)
    val scoredGoalsTextView: TextView = view.findViewById(R.id.scoredGoalsTextView)
    val yellowCardsTextView: TextView = view.findViewById(R.id.yellowCardsTextView)
    val doubleYellowCardsTextView: TextView = view.findViewById(R.id.doubleYellowCardsTextView)
    val redCardsTextView: TextView = view.findViewById(R.id.redCardsTextView)
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    val playedGamesAuxTextView: TextView = view.findViewById(R.id.playedGamesAuxTextView)
    val scoredGoalsAuxTextView: TextView = view.findViewById(R.id.scoredGoalsAuxTextView)
    val minutesAuxTextView: TextView = view.findViewById(R.id.minutesAuxTextView)
    /**
     * The adapter tints this icon's current drawable with the count colour.
     */
    val minutesImageView: ImageView = view.findViewById(R.id.minutesImageView)
    val yellowCardsAuxTextView: TextView = view.findViewById(R.id.yellowCardsAuxTextView)
    val doubleYellowCardsAuxTextView: TextView = view.findViewById(R.id.doubleYellowCardsAuxTextView)
    val redCardsAuxTextView: TextView = view.findViewById(R.id.redCardsAuxTextView)
}
