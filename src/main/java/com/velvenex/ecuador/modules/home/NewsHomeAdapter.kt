/*
 * Lists news in recycler_home_news rows plus one trailing "more news" row, passing the tapped item
 * to selection, or null for that row. News rows show an image, a title, and a tick if read or a
 * dot if not.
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
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.helpers.getPrefs

class NewsHomeAdapter(
    private val context: Context,
    private val news: List<New>,
    private val selection: (item: New?) -> Unit
) : RecyclerView.Adapter<NewsHomeViewHolder>() {

    override fun onBindViewHolder(holder: NewsHomeViewHolder, position: Int) {
        // The extra last item is the "more news" entry, selected as null
        holder.moreNewsTextView.visibility = if (position == news.size) View.VISIBLE else View.GONE
        // Holders are recycled, so the trailing row clears any image, title and read icon that a
        // previous news item left behind.
        if (position == news.size) {
            Glide.with(context).clear(holder.homeNewsImageView)
            holder.homeNewsTitleTextView.text = ""
            holder.readOrNotReadImageView.setImageDrawable(null)
            holder.homeNewsContainerView.setOnClickListener {
                selection(null)
            }
        } else {
            val requestOptions = RequestOptions().error(R.drawable.default_home_new_background)
            Glide.with(context)
                .load(news[position].imagen)
                .apply(requestOptions)
                .into(holder.homeNewsImageView)
            holder.homeNewsTitleTextView.text = news[position].title
            // The read flag is a boolean preference keyed by the news title, false when absent, so
            // items with the same title share one flag.
            val prefs = context.getPrefs()
            val readResource =
                if (prefs.getBoolean(news[position].title, false)) R.drawable.ic_tick else R.drawable.ic_dot
            holder.readOrNotReadImageView.setImageResource(readResource)
            holder.homeNewsContainerView.setOnClickListener {
                selection(news[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsHomeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.recycler_home_news, parent, false)
        return NewsHomeViewHolder(view)
    }

    /**
     * One more than the list: with 3 news, positions 0 to 2 are news and 3 is the "more news" row.
     * An empty list still shows that row.
     */
    override fun getItemCount() = news.size + 1

}
