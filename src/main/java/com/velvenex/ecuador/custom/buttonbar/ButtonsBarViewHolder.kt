/*
 * Holds the icon, title, switch and container views of one row, looked up once at construction, so
 * a draggable RecyclerView adapter can bind and drag rows without repeated lookups.
 */
package com.velvenex.ecuador.custom.buttonbar

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.velvenex.ecuador.R

class ButtonsBarViewHolder(view: View) : AbstractDraggableItemViewHolder(view) {

    val iconImageView: ImageView = view.findViewById(R.id.settingsButtonsBarImageView)
    val titleTextView: TextView = view.findViewById(R.id.settingsButtonsBarTitleTextView)
    val switch: SwitchCompat = view.findViewById(R.id.settingsButtonsBarSwitch)
    val containerView: ConstraintLayout = view.findViewById(R.id.settingsButtonsBarContainerView)

}
