/*
 * Holds the single title text view of a left-menu header row, found by id.
 */
package com.velvenex.ecuador.modules.main

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R

class LeftMenuHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val headerTextView: TextView = view.findViewById(R.id.headerTextView)

}
