/*
 * Holds the views of one bracket cell, looked up once per holder, so the adapter only sets their
 * text, colours and images. It also plays a 200 ms linear SlideAnimation on the cell's root
 * layout, toward a height chosen by the caller.
 */
package com.velvenex.ecuador.modules.competitions.cruces

import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.cruces.SlideAnimation

class BracketsCellViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private var animation: Animation? = null

    /**
     * Every id must exist in the inflated layout. A missing one makes findViewById return null,
     * and assigning that to these non-null properties throws when the holder is constructed.
     */
    val rootLayout: RelativeLayout = view.findViewById(R.id.rootLayout)
    val txtFechaIda: TextView = view.findViewById(R.id.txtFechaIda)
    val txtRonda: TextView = view.findViewById(R.id.txtRonda)
    val txtNombreLocIda: TextView = view.findViewById(R.id.txtNombreLocIda)
    val txtNombreVisIda: TextView = view.findViewById(R.id.txtNombreVisIda)
    val txtResulLocIda: TextView = view.findViewById(R.id.txtResulLocIda)
    val txtResulVisIda: TextView = view.findViewById(R.id.txtResulVisIda)
    val txtFechaVuelta: TextView = view.findViewById(R.id.txtFechaVuelta)
    val txtVuelta: TextView = view.findViewById(R.id.txtVuelta)
    val txtNombreLocVuelta: TextView = view.findViewById(R.id.txtNombreLocVuelta)
    val txtNombreVisVuelta: TextView = view.findViewById(R.id.txtNombreVisVuelta)
    val txtResulLocVuelta: TextView = view.findViewById(R.id.txtResulLocVuelta)
    val txtResulVisVuelta: TextView = view.findViewById(R.id.txtResulVisVuelta)
    val imgLocIda: ImageView = view.findViewById(R.id.imgLocIda)
    val imgVisIda: ImageView = view.findViewById(R.id.imgVisIda)
    val imgLocVuelta: ImageView = view.findViewById(R.id.imgLocVuelta)
    val imgVisVuelta: ImageView = view.findViewById(R.id.imgVisVuelta)
    val cardLocIda: CardView = view.findViewById(R.id.cardLocIda)
    val cardVisIda: CardView = view.findViewById(R.id.cardVisIda)
    val cardLocVuelta: CardView = view.findViewById(R.id.cardLocVuelta)
    val cardVisVuelta: CardView = view.findViewById(R.id.cardVisVuelta)

    /**
     * rootLayout.height is read when this is called, and an unmeasured view reports 0. Each call
     * replaces the previous animation object held in the field.
     */
    fun setAnimation(height: Int) {
        animation = SlideAnimation(rootLayout, rootLayout.height, height)
        animation!!.interpolator = LinearInterpolator()
        animation!!.duration = 200
        // The animation is attached to the view and then started at once. Each new call therefore
        // supersedes any slide still running.
        rootLayout.animation = animation
        rootLayout.startAnimation(animation)
    }
}
