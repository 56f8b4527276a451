/*
 * Caches a shortcut row's label and container view, found once at creation so later binds reuse
 * them.
 */
package com.velvenex.ecuador.modules.main

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R

class RightShortcutViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val shortcutTextView: TextView = view.findViewById(R.id.shortcutTextView)
    val shortcutContainerView: View = view.findViewById(R.id.shortcutContainerView)
}
