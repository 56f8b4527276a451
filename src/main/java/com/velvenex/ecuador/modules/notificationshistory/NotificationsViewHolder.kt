/*
 * Holds the seven views of one notification row, found once when the holder is built so that
 * NotificationsAdapter can set colors and text on each bind without searching again. Every id must
 * exist in the inflated layout, because the fields are non-null and a missing view makes
 * construction fail.
 */
package com.velvenex.ecuador.modules.notificationshistory

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class NotificationsViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    val titleTextView: TextView = view.findViewById<TextView>(R.id.titleTextView)
    val dateTextView: TextView = view.findViewById<TextView>(R.id.dateTextView)
    val descriptionTextView: TextView = view.findViewById<TextView>(R.id.descriptionTextView)
    val verticalSeparatorView: View = view.findViewById<View>(R.id.verticalSeparatorView)
    val backgroundView: View = view.findViewById<View>(R.id.backgroundView)
    val notificationImageView: ImageView = view.findViewById<ImageView>(R.id.notificationImageView)
    val cardView: CardView = view.findViewById<CardView>(R.id.cardView)
}
