/*
 * Shows a fixed list of direct ads, one recycler_ispot_ad row each, filled with the ad's image, a
 * gradient overlay and its title, and passes a tapped ad to onClick.
 */
package com.velvenex.ecuador.modules.home

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.ISpotDirectAd

class IspotAdapter(
    private val context: Context,
    private val iSpotAds: List<ISpotDirectAd>,
    private val onClick: (ISpotDirectAd) -> Unit
) : RecyclerView.Adapter<ISpotViewHolder>() {
    override fun onBindViewHolder(holder: ISpotViewHolder, position: Int) {
        // Glide loads the ad image and shows default_ispot_banner instead if the load fails, for
        // example on an unreachable image address.
        Glide.with(context)
            .load(iSpotAds[position].image)
            .apply(RequestOptions().error(R.drawable.default_ispot_banner))
            .into(holder.iSpotImageView)

        Glide.with(context)
            .load(R.drawable.top_gradient_overlay)
            .into(holder.iSpotOverlayImageView)

        holder.iSpotNameTextView.text = iSpotAds[position].title

        // The listener reads the list at the position passed to this bind, and each rebind
        // replaces it with a new one.
        holder.iSpotContainerView.setOnClickListener {
            onClick(iSpotAds[position])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ISpotViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_ispot_ad, parent, false)
        return ISpotViewHolder(view)
    }

    override fun getItemCount() = iSpotAds.size

}
