/*
 * Shows a list of direct ads as cards in a RecyclerView. Each row gets the ad's image,
 * center-cropped with rounded corners, under a rounded gradient overlay, with the ad's title as
 * text. Tapping the row passes that ad to the listener given to the constructor.
 */
package com.velvenex.ecuador.modules.sponsors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.ISpotDirectAd

class SponsorsAdapter(
    private val context: Context,
    private val sponsors: List<ISpotDirectAd>,
    private val listener: (ISpotDirectAd) -> Unit
) :
    RecyclerView.Adapter<SponsorsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SponsorsViewHolder {
        val contactView: View =
            LayoutInflater.from(context).inflate(R.layout.recycler_sponsors, parent, false)
        val holder = SponsorsViewHolder(contactView)

        return holder
    }

    override fun onBindViewHolder(viewHolder: SponsorsViewHolder, position: Int) {
        // Both images use the same radius from resources, so the overlay's corners match the
        // picture's. If the ad image fails to load, the default banner drawable is shown instead.
        val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.default_corner_radius)
        val requestOptions = RequestOptions()
            .error(R.drawable.default_ispot_banner)
            .transforms(CenterCrop(), RoundedCorners(cornerRadius))
        Glide.with(context).load(sponsors.get(position).image).apply(requestOptions)
            .into(viewHolder.sponsorImageView)
        Glide.with(context).load(R.drawable.top_gradient_overlay)
            .apply(RequestOptions().transform(RoundedCorners(cornerRadius)))
            .into(viewHolder.sponsorOverlayImageView)
        viewHolder.sponsorNameTextView.text = sponsors.get(position).title
        // The click lambda captures the position passed to this bind and looks up the ad in
        // sponsors only when the row is tapped.
        viewHolder.sponsorContainerView.setOnClickListener {
            listener.invoke(sponsors[position])
        }
    }

    override fun getItemCount(): Int {
        return this.sponsors.size
    }
}
