/*
 * Fills a RecyclerView with left-menu entries, drawing header items and regular items from two
 * different layouts. getItemViewType picks the type from each item's header flag,
 * onCreateViewHolder inflates the matching holder, and onBindViewHolder sets text and colours from
 * the isDark flag. Taps on regular items are reported through the selection callback with the
 * item's position. differentItems lets a caller compare the current list to a new one.
 */
package com.velvenex.ecuador.modules.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.ISpotClientDataMenuItem

import java.util.Locale

class LeftMenuAdapter(private val context: Context,
                      val items: List<ISpotClientDataMenuItem>,
                      private val isDark: Boolean,
                      private val selection:(Int)->Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both colours are read once at construction; almostGray is used when isDark is true and
     * almostBlack otherwise.
     */
    val almostGray = ResourcesCompat.getColor(context.resources, R.color.almostGray, null)
    val almostBlack = ResourcesCompat.getColor(context.resources, R.color.almostBlack, null)

    // View types: 1 = header, 2 = regular menu item
    override fun getItemViewType(position: Int): Int {
        return if (items[position].header) {
            1
        } else {
            2
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
       // viewType is the value from getItemViewType, so 1 builds a header holder and anything else
       // a regular one.
       return if (viewType == 1) {
            LeftMenuHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_left_menu_header_item, parent, false))
        } else {
            LeftMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.recycler_left_menu_item, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (items[position].header) {
            (viewHolder as? LeftMenuHeaderViewHolder)?.let {
                it.headerTextView.text = items[position].name.uppercase(Locale.getDefault())
                it.headerTextView.setTextColor(if (isDark) almostGray else almostBlack)
            }
        } else {
            (viewHolder as? LeftMenuViewHolder)?.let {
                it.sectionTextView.text = items[position].name
                it.sectionTextView.setTextColor(if (isDark) almostGray else almostBlack)
                it.sectionBottomView.visibility = if (items[position].bottomVisible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                it.sectionBottomView.setBackgroundColor(if (isDark) almostGray else almostBlack)
                // The position captured at bind time is what selection receives.
                it.leftMenuItemContentView.setOnClickListener {
                    selection(position)
                }
            }
        }
    }

    /**
     * Returns true when the sizes differ or an old item is missing from newItems by equals; order
     * is ignored, so [A, A] against [A, B] gives false.
     */
    fun differentItems(newItems: List<ISpotClientDataMenuItem>): Boolean {
        return if (items.size == newItems.size) {
            for (item in items) {
                if (!newItems.contains(item)) {
                    return true
                }
            }
            false
        } else {
            true
        }
    }

}
