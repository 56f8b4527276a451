/*
 * Caches the views of a match row for WannaSeeDistanceAdapter, looked up once at creation so each
 * bind reuses them; its fields mirror WannaSeeCategoryHolder.
 */
package com.velvenex.ecuador.modules.wannasee

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class WannaSeeHolder(view: View) : RecyclerView.ViewHolder(view) {

    val wannaSeeMatchContainerView: View = itemView.findViewById(R.id.wannaSeeMatchContainerView)
    val competitionNameTextView: TextView = itemView.findViewById(R.id.competitionNameTextView)
    val dateTextView: TextView = itemView.findViewById(R.id.dateTextView)
    val localTeamImageView: ImageView = itemView.findViewById(R.id.localTeamImageView)
    val visitorTeamImageView: ImageView = itemView.findViewById(R.id.visitorTeamImageView)
    val localTeamTextView: TextView = itemView.findViewById(R.id.localTeamTextView)
    val visitorTeamTextView: TextView = itemView.findViewById(R.id.visitorTeamTextView)
    /**
     * WannaSeeDistanceAdapter writes the distance text into this view.
     */
    val vsTextView: TextView = itemView.findViewById(R.id.vsTextView)
}
