/*
 * Lists news in a RecyclerView with three row kinds: a large row at every seventh position, a
 * regular row elsewhere and, while more are loading, a loading row after the last item.
 * getItemViewType picks the kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it from news, marking an item read when preferences hold true under its
 * title. The fragment drives it through addNews, loadingMore and clearNews, and each of these
 * redraws every row.
 */
package com.velvenex.ecuador.modules.news

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.getPrefs

/**
 * selected receives the tapped item together with the adapter position it was bound at.
 */
class NewsAdapter(
    private val context: Context,
    var news: MutableList<New>,
    val selected: (New, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * When true, one row is counted past the news and that row is the loading row.
     */
    private var isLoadingMore = false

    /**
     * Read once at construction and used by every bind, so a theme change needs a new adapter.
     */
    private var isDark = ThemeHelper.isDark(context)
    private var tintColor = Color.TRANSPARENT
    private var pseudoTintColor = Color.TRANSPARENT

    init {
        // tintColor colours the date, the time to read and the read marker; dark themes get the
        // grey shade and light themes the near-black one.
        tintColor =
            ContextCompat.getColor(context, if (isDark) R.color.almostGray else R.color.almostBlack)
        pseudoTintColor =
            ContextCompat.getColor(context, if (isDark) R.color.almostBlack else R.color.almostGray)
    }

    /**
     * Example with 14 news and loading on: positions 0 and 7 give 0, positions 1 to 6 and 8 to 13
     * give 1, and position 14 gives 2. Position 14 is also divisible by 7, which is why the
     * loading test has to come first.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isLoadingMore && (position == news.size) -> {
                2
            }
            (position % 7) == 0 -> {
                0
            }
            else -> {
                1
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> {
                FirstNewViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.recycler_new_first,
                        parent,
                        false
                    )
                )
            }
            1 -> {
                NewsViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.recycler_new,
                        parent,
                        false
                    )
                )
            }
            else -> {
                // Every type other than 0 and 1 gets the loading row, and 2 is the only other type
                // getItemViewType returns.
                LoadingMoreViewHolder(
                    LayoutInflater.from(context).inflate(
                        R.layout.recycler_loading_more,
                        parent,
                        false
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {
                // Safe to index because type 0 is never the loading row, so position is below
                // news.size.
                val new = news[position]
                (viewHolder as? FirstNewViewHolder)?.apply {
                    titleTextView.text = new.title

                    dateTextView.text = new.formattedDate()

                    // Glide loads the image into the view and shows the default banner if the load
                    // fails.
                    Glide.with(context)
                        .load(new.imagen)
                        .apply(
                            RequestOptions()
                                .error(R.drawable.default_ispot_banner)
                        )
                        .into(newsItemImageView)

                    // The read state is looked up by title, so items with the same title share it;
                    // with no stored value a dot is shown.
                    readOrNotReadImageView.setImageResource(
                        if (getPrefs(context).getBoolean(new.title, false)) {
                            R.drawable.ic_tick
                        } else {
                            R.drawable.ic_dot
                        }
                    )

                    timeToReadTextView.text = "2'"

                    // The position is captured at bind time, and a click reports that value.
                    newsContainerView.setOnClickListener {
                        selected(new, position)
                    }

                    // Comes after setImageResource so the tint reaches the drawable just set
                    // rather than the one it replaced.
                    DrawableCompat.setTint(
                        readOrNotReadImageView.drawable,
                        tintColor
                    )
                }
            }
            // Loading rows and regular rows share this branch, so the loading test is repeated
            // here to tell them apart.
            1, 2 -> {
                if (isLoadingMore && (position == news.size)) {
                    val loadingMore = viewHolder as? LoadingMoreViewHolder
                    loadingMore?.lottieLoadingView?.resumeAnimation()
                } else {
                    val new = news[position]
                    (viewHolder as? NewsViewHolder)?.apply {
                        // Theme colours are set on every bind from isDark and tintColor instead of
                        // in the holder.
                        with(dateTextView) {
                            setTextColor(tintColor)
                        }

                        with(newBackgroundView) {
                            setBackgroundColor(
                                ContextCompat.getColor(
                                    context,
                                    if (isDark) R.color.transPrimaryColor else R.color.transPrimaryAltColor
                                )
                            )
                        }

                        timeToReadTextView.setTextColor(tintColor)
                        DrawableCompat.setTint(
                            timeToReadImageView.drawable,
                            tintColor
                        )

                        titleTextView.setTextColor(if (isDark) Color.WHITE else Color.BLACK)

                        separatorView.setBackgroundResource(if (isDark) R.drawable.news_gradient_overlay else R.drawable.news_gradient_overlay_light)

                        DrawableCompat.setTint(
                            readOrNotReadImageView.drawable,
                            tintColor
                        )
                        titleTextView.text = new.title

                        dateTextView.text = new.formattedDate()

                        Glide.with(context)
                            .load(new.imagen)
                            .apply(
                                RequestOptions().error(R.drawable.default_ispot_banner)
                            )
                            .into(newsItemImageView)

                        readOrNotReadImageView.setImageResource(
                            if (getPrefs(context).getBoolean(new.title, false)) {
                                R.drawable.ic_tick
                            } else {
                                R.drawable.ic_dot
                            }
                        )

                        timeToReadTextView.text = "2'"

                        newsContainerView.setOnClickListener {
                            selected(new, position)
                        }

                        // Tints the read marker again after setImageResource, because the tint
                        // further up was applied to the previous drawable.
                        DrawableCompat.setTint(
                            readOrNotReadImageView.drawable,
                            tintColor
                        )
                    }
                }
            }
        }
    }

    /**
     * Example: 20 news with loading on gives 21 rows, and the last one is the loading row.
     */
    override fun getItemCount(): Int = news.size + if (isLoadingMore) 1 else 0

    /**
     * Appends to the current list, so callers wanting a fresh list must call clearNews first.
     */
    fun addNews(newNews: List<New>) {
        news.addAll(newNews)
        notifyDataSetChanged()
    }

    /**
     * Defaults to showing the loading row, and loadingMore(false) removes it.
     */
    fun loadingMore(show: Boolean = true) {
        isLoadingMore = show
        notifyDataSetChanged()
    }

    fun clearNews() {
        // Assigns a new empty list rather than emptying the existing list object.
        news = ArrayList()
        notifyDataSetChanged()
    }
}
