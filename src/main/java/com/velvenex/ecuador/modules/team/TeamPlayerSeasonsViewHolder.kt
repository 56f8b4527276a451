/*
 * Caches a season row's single label and fails construction if the id is missing.
 */
package com.velvenex.ecuador.modules.team

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class TeamPlayerSeasonsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    val seasonsTextView = view.findViewById<TextView>(R.id.seasonsTextView)!!
}
