/*
 * Caches one ad row's container, image, overlay and name views, looked up once so IspotAdapter can
 * bind without repeated findViewById calls.
 */
package com.velvenex.ecuador.modules.home

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class ISpotViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up as a ConstraintLayout but typed as View; the adapter uses it only as the click
     * target.
     */
    val iSpotContainerView: View = view.findViewById<ConstraintLayout>(R.id.iSpotContainerView)
    val iSpotImageView: ImageView = view.findViewById(R.id.iSpotAdImageView)
    val iSpotOverlayImageView: ImageView = view.findViewById(R.id.iSpotAdOverlayImageView)
    val iSpotNameTextView: TextView = view.findViewById(R.id.iSpotAdNameTextView)
}
