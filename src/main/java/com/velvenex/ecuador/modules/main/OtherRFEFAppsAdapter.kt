/*
 * Fills a RecyclerView with RFEFApp entries, one RFEFAppViewHolder per row inflated from
 * recycler_rfef_app. Each bind loads the app's screenshot and its icon (with rounded corners)
 * through Glide and sets the name and description text. It also wires a click on the row container
 * that passes the bound app to the selection callback.
 */
package com.velvenex.ecuador.modules.main

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.RFEFApp

class OtherRFEFAppsAdapter(private val context: Context, private val items: List<RFEFApp>, private val selection: (RFEFApp) -> Unit): RecyclerView.Adapter<RFEFAppViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RFEFAppViewHolder {
        // The parent is passed so the layout's params apply, while attachToRoot is false because
        // RecyclerView adds the view itself.
        val v = LayoutInflater.from(context).inflate(R.layout.recycler_rfef_app, parent, false)
        return RFEFAppViewHolder(v)
    }

    override fun onBindViewHolder(viewHolder: RFEFAppViewHolder, position: Int) {
        Glide.with(context)
                .load(items[position].screenshotImageUrl)
                .into(viewHolder.appImageView)
        // The corner radius comes from a dimension resource, converted to whole pixels on every
        // bind.
        Glide.with(context)
                .load(items[position].icon)
                .apply(RequestOptions().transform(RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.default_corner_radius_mini))))
                .into(viewHolder.iconImageView)
        viewHolder.appNameTextView.text = items[position].appName
        viewHolder.appDescriptionTextView.text = items[position].appDescription
        // The listener is replaced on every bind, so a recycled row reports the app it currently
        // shows rather than an earlier one.
        viewHolder.appContainerView.setOnClickListener { selection(items[position]) }
    }
}
