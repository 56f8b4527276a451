// Stand-in for Twitter Kit's TweetTimelineRecyclerViewAdapter: a list of tweets, one text row
// each. Twitter is not reachable here, so it has no timeline to load from: refresh() reports the
// tweets it holds (none); the library is not served here.
package com.twitter.sdk.android.tweetui

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.models.Tweet

class TweetTimelineRecyclerViewAdapter(private val context: Context) :
    RecyclerView.Adapter<TweetTimelineRecyclerViewAdapter.TweetViewHolder>() {

    class TweetViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private val tweets = mutableListOf<Tweet>()

    fun refresh(callback: Callback<TimelineResult<Tweet>>) {
        notifyDataSetChanged()
        callback.success(Result(TimelineResult(tweets.toList())))
    }

    override fun getItemCount(): Int = tweets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TweetViewHolder(TextView(context))

    override fun onBindViewHolder(holder: TweetViewHolder, position: Int) {
        holder.textView.text = tweets[position].text
    }
}
