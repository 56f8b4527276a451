/*
 * One tappable icon in the bar: assigning type swaps the icon, a tap sends a local broadcast
 * naming that type, and focus recolours the icon to show selection. Every constructor inflates the
 * item layout first, because the type setter and focus both look up the image view inside it.
 */
package com.velvenex.ecuador.custom.buttonbar

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.ThemeHelper

class ButtonsBarItem : LinearLayout {

    /**
     * The initializer does not run the custom setter, so the icon is set only once type is
     * assigned, as ButtonsBarHelper.item does.
     */
    var type: ButtonsBarType = ButtonsBarType.FavouriteTeams
        set(value) {
            field = value
            findViewById<AppCompatImageView>(R.id.buttonsBarItemImageView).setImageResource(value.icon)
        }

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
        addView(LayoutInflater.from(context).inflate(R.layout.button_bar_item, this, false))
        findViewById<AppCompatImageView>(R.id.buttonsBarItemImageView).setOnClickListener {
            // Receivers tell content buttons from plain ones by the action name; type is read at
            // tap time, so it reflects any later reassignment.
            val localBroadcastIntent = Intent(if (type.hasContents) "buttonsBarItemWithContentsClicked" else "buttonsBarItemClicked")
            localBroadcastIntent.putExtra("type", type)
            val localBroadcastManager = LocalBroadcastManager.getInstance(context)
            localBroadcastManager.sendBroadcast(localBroadcastIntent)
        }
    }

    fun focus(shouldFocus: Boolean = true) {
        // A focused icon is white on the dark theme and black otherwise; an unfocused one gets the
        // unfocused colour, replacing any earlier setDarkMode tint.
        val color = if (ThemeHelper.isDark(context)) android.R.color.white else android.R.color.black
        val finalColor = if (shouldFocus) color else R.color.buttonBarUnfocused

        val buttonsBarItemImageView = findViewById<AppCompatImageView>(R.id.buttonsBarItemImageView)
        DrawableCompat.setTint(buttonsBarItemImageView.drawable, ContextCompat.getColor(context, finalColor))
    }

}
