/*
 * Shows the paged news list with pull-to-refresh and an empty state, and reports the tapped item
 * to its host activity. The host must implement NewsFragmentInteractionListener and also serves as
 * the Context for the adapter and the local broadcasts. NewsViewModel's LiveData feeds
 * NewsObserver, and newsRetrieved either appends each page or replaces the list depending on
 * isLoadingMore. The adapter lives in a field that outlives the view, so a re-created view shows
 * the list already held.
 */
package com.velvenex.ecuador.modules.news

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

const val TAG = "NewsFragment"

class NewsFragment : BaseFragment() {

    /**
     * Set in onCreate, so using it before then throws.
     */
    lateinit var viewModel: NewsViewModel
    var listener: NewsFragmentInteractionListener? = null
    /**
     * Kept across view re-creation and reused in onViewCreated instead of being rebuilt.
     */
    var adapter: NewsAdapter? = null

    /**
     * Set by the scroll listener before a next page is asked for; the page that answers is then
     * appended instead of replacing the list.
     */
    var isLoadingMore = false
    private var scrollListener: NewsRetrievedScrollListener? = null

    companion object {
        fun newInstance(): NewsFragment {
            return NewsFragment()
        }
    }

    /**
     * Attaching to a host that does not implement the listener fails at once with a
     * RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NewsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement NewsFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // The broadcast methods cast listener to Context, so calling them after detach throws.
        listener = null
    }

    override fun notifyFragmentIndex() {
        // Tells the host, by a local broadcast, that the news screen is the one now shown.
        Intent("broadCastFragmentIndexChange").also { intent ->
            intent.putExtra("type", FragmentType.News)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    override fun changeHelpVisibility() {
        Intent("changeHelpVisibility").also { intent ->
            intent.putExtra("show", false)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    override fun changeBackVisibility() {
        Intent("changeBackVisibility").also { intent ->
            intent.putExtra("show", false)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    /**
     * Nothing is done here, because the adapter reads the theme itself when it is built.
     */
    override fun themeManagement() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment as owner, so coming back from a news item does not deliver the
        // last page again onto the list that is kept in the adapter.
        viewModel = ViewModelProviders.of(this).get(NewsViewModel::class.java)
        viewModel.newsLiveData.observe(this, NewsObserver(this))
        // The first request is made once per fragment and not once per view, so returning to the
        // fragment does not fetch again.
        viewModel.news()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val newsSwipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.newsSwipeLayout)
        newsSwipeLayout.setColorSchemeResources(
            R.color.federationColorLighter,
            R.color.federationColor,
            R.color.federationColorDarker
        )
        // With isLoadingMore cleared the answer replaces the list, and refresh sets the view model
        // back to page 1.
        newsSwipeLayout.setOnRefreshListener {
            newsSwipeLayout.isRefreshing = true
            isLoadingMore = false
            viewModel.refresh()
        }

        // Only valid between onAttach and onDetach, where listener is the host activity.
        val context = listener as Context
        // Reuses the kept adapter or creates one, and the click forwards only the item to the
        // host.
        val adapter = adapter ?: NewsAdapter(context, mutableListOf()) { new, _ ->
            listener?.newSelected(new)
        }.also { adapter = it }
        val layoutManager = LinearLayoutManager(context)
        view.findViewById<RecyclerView>(R.id.newsRecyclerView).apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
            // A new scroll listener is built for every view and is given the adapter's list object
            // as it stands now. It is kept so newsRetrieved can reset its state.
            addOnScrollListener(NewsRetrievedScrollListener(layoutManager, this@NewsFragment, adapter.news).also { scrollListener = it })
        }

        view.findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_news_title)
        view.findViewById<TextView>(R.id.emptyStateDescriptionView).text = getString(R.string.no_news_description)
        // Retrying repeats the request for the view model's current page.
        view.findViewById<CardView>(R.id.emptyStateRetryCardView).setOnClickListener {
            viewModel.news()
        }
        // Picks the list or the empty state straight away from what the adapter already holds,
        // before any answer arrives.
        showNews()
    }

    /**
     * A next page is appended; the first page (or a refresh) replaces the list, and paging starts again.
     */
    fun newsRetrieved(news: List<New>) {
        if (isLoadingMore) {
            isLoadingMore = false
        } else {
            adapter?.clearNews()
            // Paging state restarts together with the replaced list.
            scrollListener?.resetState()
        }
        adapter?.addNews(news)
        showNews()
    }

    /**
     * The list when it holds news, else the empty state.
     */
    private fun showNews() {
        // A null adapter counts as empty.
        val empty = adapter?.news.isNullOrEmpty()
        requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = if (empty) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.newsRecyclerView).visibility = if (empty) View.GONE else View.VISIBLE
    }

    interface NewsFragmentInteractionListener {
        /**
         * Takes a nullable item, though this fragment only passes the non-null item from the
         * adapter.
         */
        fun newSelected(new: New?)
    }
}
