/*
 * Holds the background and title views of a competition header row, looked up once at creation.
 */
package com.velvenex.ecuador.modules.wannasee

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class WannaSeeHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val backgroundView: View = itemView.findViewById(R.id.backgroundView)
    val headerTextView: TextView = itemView.findViewById(R.id.headerTextView)

}
