/*
 * Holds the background and title views of a line-up section header row, found once when the row is
 * created.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class LineUpsHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val backgroundView: View = view.findViewById(R.id.backgroundView)
    val headerTextView: TextView = view.findViewById(R.id.headerTextView)


}
