/*
 * Hosts the bar: setUp rebuilds the row of ButtonsBarItem views from the saved order and
 * visibility lists, focuses one item and reports which content type to show. focusIndexChanged
 * moves that focus when another type is picked. focusIndex holds the position of the focused
 * content item, or -1. A no-items message can replace the list, and tapping it sends a local
 * broadcast.
 */
package com.velvenex.ecuador.custom.buttonbar

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.getString
import com.velvenex.ecuador.modules.home.HomeEntitiesAdapter

class ButtonsBarView : ConstraintLayout {

    var items = mutableListOf<ButtonsBarItem>()
    var focusIndex: Int = 0

    constructor(context: Context) : super(context) {
        inflate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflate()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        inflate()
    }

    private fun inflate() {
        addView(LayoutInflater.from(context).inflate(R.layout.button_bar_view, this, false))
    }

    /**
     * Applies one colour to the separator, every current icon and the no-items text; later focus
     * calls retint the icons.
     */
    fun setDarkMode(color: Int) {
        findViewById<View>(R.id.separatorView).setBackgroundColor(color)

        items.forEach { buttonsBarItem ->
            val imageView = buttonsBarItem.findViewById<AppCompatImageView>(R.id.buttonsBarItemImageView)
            DrawableCompat.setTint(imageView.drawable, color)
        }

        findViewById<TextView>(R.id.noItemsTextView).setTextColor(color)
    }

    fun setUp(vectors: List<String>, orders: List<String>): ButtonsBarType? {
        findViewById<LinearLayout>(R.id.buttonsBarContainerView).removeAllViews()
        items = mutableListOf()

        // vectors must be at least as long as orders and every order entry must parse as an Int;
        // hidden entries produce no view, so item positions can differ from order positions.
        orders.forEachIndexed { index, id ->
            val show = vectors[index] == "1"

            if (!show) return@forEachIndexed

            val item = ButtonsBarHelper.item(context, id.toInt())
            items.add(item)
            findViewById<LinearLayout>(R.id.buttonsBarContainerView).addView(item)
        }

        // Focus the first item with contents; focusedIndex ends up as its position,
        // or as items.size when no item has contents.
        var focusedIndex = 0
        var shouldFocus = true

        items.forEach { buttonsBarItem ->
            if (buttonsBarItem.type.hasContents && shouldFocus) {
                buttonsBarItem.focus()
                shouldFocus = false
            } else {
                buttonsBarItem.focus(false)
            }
            if (shouldFocus) focusedIndex += 1
        }

        // Example: items [News, Shortcuts, Contact] leave focusedIndex at 1, so Shortcuts is
        // focused and returned. With no content item or no items, focusedIndex equals the size:
        // the first item, if any, is focused, focusIndex becomes -1 and null is returned.
        if (focusedIndex == items.size) {
            items.firstOrNull()?.focus()
            focusIndex = -1
        } else if (focusedIndex < items.size) {
            focusIndex = focusedIndex
            return items[focusedIndex].type
        }

        return null
    }

    /**
     * index counts the items ahead of the first match and equals items.size when nothing matches;
     * focusIndex changes only for content types, so picking a plain button keeps the previous
     * content position.
     */
    fun focusIndexChanged(type: ButtonsBarType) {
        var shouldFocus = true
        var index = 0

        items.forEach { buttonsBarItem ->
            if (buttonsBarItem.type == type) {
                shouldFocus = false
                buttonsBarItem.focus()
            } else {
                buttonsBarItem.focus(false)
                if (shouldFocus) index += 1
            }
        }

        if (type.hasContents) {
            focusIndex = index
        }
    }

    fun showNoItems(type: ButtonsBarType) {
        findViewById<TextView>(R.id.noItemsTextView).visibility = VISIBLE
        findViewById<TextView>(R.id.noItemsTextView).text = getString(context, "no_buttons_bar_items_" + type.id)

        // The cast yields null for any other adapter, or when there is none, and then nothing is
        // cleared.
        findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).adapter.let {
            val adapter = it as? HomeEntitiesAdapter
            adapter?.entities = mutableListOf()
            adapter?.notifyDataSetChanged()
        }

        // Each call replaces the listener, so the broadcast carries the type from the latest call;
        // hideNoItems leaves the listener in place.
        findViewById<TextView>(R.id.noItemsTextView).setOnClickListener {
            val localBroadcastIntent = Intent("buttonsBarNoItemsClicked")
            localBroadcastIntent.putExtra("type", type)
            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            localBroadcastManager.sendBroadcast(localBroadcastIntent)
        }
    }

    fun hideNoItems() {
        findViewById<TextView>(R.id.noItemsTextView).visibility = GONE
    }

}
