/*
 * Looks up the selector row's container, bottom view and name label once, when the row is created.
 */
package com.velvenex.ecuador.custom.competitionselector

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class CompetitionSelectorItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The view is found as a ConstraintLayout but exposed as a plain View, since callers only set
     * its background and click listener.
     */
    val itemContainer: View = view.findViewById<ConstraintLayout>(R.id.itemContainer)
    val bottomView: View = view.findViewById(R.id.bottomView)
    val nameTextView: TextView = view.findViewById(R.id.nameTextView)
}
