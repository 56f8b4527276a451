/*
 * Caches the views of one sanction row, so PlayerSanctionsAdapter's binding only sets backgrounds,
 * colours and texts. The reason, article and punishment each have a value text view and an Aux
 * text view; the adapter colours both but writes text only into the value views.
 */
package com.velvenex.ecuador.modules.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class PlayerSanctionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val reasonBackgroundView: View = view.findViewById(R.id.reasonBackgroundView)
    val reasonAuxTextView: TextView = view.findViewById(R.id.reasonAuxTextView)
    val reasonTextView: TextView = view.findViewById(R.id.reasonTextView)
    /**
     * Looked up as a ConstraintLayout but kept as a plain View, because only its background is
     * set.
     */
    val lowContainerView: View = view.findViewById<ConstraintLayout>(R.id.lowContainerView)
    val articleImageView: ImageView = view.findViewById(R.id.articleImageView)
    val articleAuxTextView: TextView = view.findViewById(R.id.articleAuxTextView)
    val articleTextView: TextView = view.findViewById(R.id.articleTextView)
    val punishmentTextView: TextView = view.findViewById(R.id.punishmentTextView)
    val punishmentAuxTextView: TextView = view.findViewById(R.id.punishmentAuxTextView)
}
