/*
 * Turns a list of notifications into cards in a RecyclerView, with NotificationsViewHolder holding
 * each row's views. The theme is read once, when the adapter is built. Each bind paints the row
 * with colors from that reading, then fills in the app name, the item's formatted date and its
 * message. The list is read by position and never changed here, so showing a different list takes
 * a new adapter.
 */
package com.velvenex.ecuador.modules.notificationshistory

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.ISpotNotification
import com.velvenex.ecuador.helpers.ThemeHelper

class NotificationsAdapter(private val context: Context, private val notifications: List<ISpotNotification>) :
    RecyclerView.Adapter<NotificationsViewHolder>() {

    private var isDark = ThemeHelper.isDark(context)
    private var tintColor = ContextCompat.getColor(
        context,
        if (isDark) R.color.almostGray else R.color.almostBlack
    )
    /**
     * This is the reverse of tintColor: almostBlack when the theme is dark, almostGray otherwise.
     * It is the one color used for the icon tint, the separator and all three texts.
     */
    private var pseudoTintColor = ContextCompat.getColor(
        context,
        if (isDark) R.color.almostBlack else R.color.almostGray
    )

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationsViewHolder {

        val layoutView = LayoutInflater.from(context).inflate(R.layout.recycler_notifications, parent, false)

        return NotificationsViewHolder(layoutView)
    }

    override fun onBindViewHolder(holder: NotificationsViewHolder, position: Int) {

        // Colors
        holder.cardView.setCardBackgroundColor(if (isDark) Color.WHITE else Color.BLACK)

        DrawableCompat.setTint(holder.notificationImageView.drawable, pseudoTintColor)
        holder.backgroundView.setBackgroundResource(
            if (isDark) R.drawable.pseudo_card_gray_background
            else R.drawable.pseudo_card_gray_background_light
        )
        holder.verticalSeparatorView.setBackgroundColor(pseudoTintColor)
        holder.titleTextView.setTextColor(pseudoTintColor)
        holder.dateTextView.setTextColor(pseudoTintColor)
        holder.descriptionTextView.setTextColor(pseudoTintColor)

        // Data
        holder.titleTextView.text = context.getString(R.string.app_name)
        holder.dateTextView.text = notifications[position].formattedDate()
        holder.descriptionTextView.text = notifications[position].message
    }

    /**
     * RecyclerView asks only for positions below this count, so notifications[position] in
     * onBindViewHolder stays in range. An empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return notifications.size
    }
}
