/*
 * Caches the title, date and clickable container views of one match-day cell for MatchDayAdapter.
 */
package com.velvenex.ecuador.modules.competitions

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class MatchDayViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val titleTextView: TextView = view.findViewById(R.id.titleTextView)
    val dateTextView: TextView = view.findViewById(R.id.dateTextView)
    /**
     * Receives cell clicks and serves as the help tour's first target.
     */
    val containerView: View = view.findViewById(R.id.containerView)
}
