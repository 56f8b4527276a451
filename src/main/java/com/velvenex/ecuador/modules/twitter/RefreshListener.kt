/*
 * Handles swipe-to-refresh on the tweet timeline: it shows the spinner, asks the adapter to
 * reload, and clears the spinner from whichever Twitter SDK callback fires, adding a toast on
 * failure.
 */
package com.velvenex.ecuador.modules.twitter

import android.app.Activity
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvenex.ecuador.R
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.models.Tweet
import com.twitter.sdk.android.tweetui.TimelineResult
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter

class RefreshListener(private val adapter: TweetTimelineRecyclerViewAdapter, private val fragment: TwitterFragment): SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        val twitterSwipeRefreshLayout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.twitterSwipeLayout)
        twitterSwipeRefreshLayout.isRefreshing = true

        adapter.refresh(object : Callback<TimelineResult<Tweet>>() {
            override fun success(result: Result<TimelineResult<Tweet>>) {
                // The layout is looked up again when the reload succeeds, and requireView throws
                // if the fragment's view is gone by then.
                val twitterSwipeRefreshLayout = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.twitterSwipeLayout)
                twitterSwipeRefreshLayout.isRefreshing = false
            }

            override fun failure(exception: TwitterException) {
                // Unlike success, this path reads the nullable view, so a destroyed view just
                // skips the reset; the toast also needs listener to be an Activity.
                fragment.view?.findViewById<SwipeRefreshLayout>(R.id.twitterSwipeLayout)?.isRefreshing = false
                val activity = fragment.listener as? Activity
                if (activity != null) {
                    Toast.makeText(activity, String.format(fragment.getString(R.string.twitter_problem_refreshing), "LigaProEC"), Toast.LENGTH_LONG).show()
                }
            }
        })
    }

}
