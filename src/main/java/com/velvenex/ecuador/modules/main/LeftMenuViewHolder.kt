/*
 * Holds the views of a regular left-menu row: its title, the bottom divider whose visibility the
 * adapter toggles, and the tappable content area.
 */
package com.velvenex.ecuador.modules.main

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class LeftMenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val sectionTextView: TextView = view.findViewById(R.id.sectionTextView)
    val sectionBottomView: View = view.findViewById(R.id.sectionBottomView)
    val leftMenuItemContentView: View = view.findViewById<RelativeLayout>(R.id.leftMenuItemContentView)

}
