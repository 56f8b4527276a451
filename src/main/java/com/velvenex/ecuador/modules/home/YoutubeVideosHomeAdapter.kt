/*
 * Lists videos in recycler_home_videos rows plus one trailing "more videos" row, passing the
 * tapped video to selection, or null for that row. Video rows show the thumbnail from urlImagen,
 * with default_home_new_background if the load fails, and the titulo text.
 */
package com.velvenex.ecuador.modules.home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Video

class YoutubeVideosHomeAdapter(
    private val context: Context,
    private val videos: List<Video>,
    private val selection: (item: Video?) -> Unit
) : RecyclerView.Adapter<YoutubeVideosHomeViewHolder>() {

    override fun onBindViewHolder(holder: YoutubeVideosHomeViewHolder, position: Int) {
        // The extra last item is the "more videos" entry, selected as null
        holder.moreVideosTextView.visibility =
            if (position == videos.size) View.VISIBLE else View.GONE

        // The trailing row only gets its label and a listener; its image, title and date views are
        // left as they are.
        if (position == videos.size) {
            holder.homeVideosContainerView.setOnClickListener {
                selection(null)
            }
        } else {
            val requestOptions = RequestOptions().error(R.drawable.default_home_new_background)
            Glide.with(context)
                .load(videos[position].urlImagen)
                .apply(requestOptions)
                .into(holder.homeVideosImageView)
            holder.homeVideosTitleTextView.text = videos[position].titulo
            val fecha = ""
            holder.homeVideosDateTextView.text = fecha
            // The listener uses the position of this bind, and each rebind replaces it.
            holder.homeVideosContainerView.setOnClickListener {
                selection(videos[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YoutubeVideosHomeViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.recycler_home_videos, parent, false)
        return YoutubeVideosHomeViewHolder(view)
    }

    /**
     * With 4 videos, positions 0 to 3 are videos and 4 is the "more videos" row. An empty list
     * shows only that row.
     */
    override fun getItemCount() = videos.size + 1

}
