/*
 * Holds one crew row's views, looked up once per holder. A layout missing any of these ids fails
 * at construction.
 */
package com.velvenex.ecuador.modules.team

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class TeamCrewViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val playerImageView = view.findViewById<ImageView>(R.id.teamMemberImageView)!!
    val playerTextView = view.findViewById<TextView>(R.id.teamMemberNameTextView)!!
    val playerClassTextView = view.findViewById<TextView>(R.id.teamMemberClassTextView)!!
    /**
     * Typed as plain View, so callers get no ConstraintLayout API.
     */
    val containerView: View = view.findViewById<ConstraintLayout>(R.id.unfoldedContainerView1)!!
    val goImageView = view.findViewById<ImageView>(R.id.goImageView)!!
}
