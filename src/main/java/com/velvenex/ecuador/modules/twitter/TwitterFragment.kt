/*
 * Shows one Twitter account's profile and timeline, and lets the user follow or unfollow that
 * account. Once the view exists, it wires three TwitterViewModel streams to the UI, the timeline
 * adapter to a swipe refresh, and the button to viewModel.follow. Account data is requested only
 * when a Twitter session is active. The fragment's following flag and the view model's flag work
 * as a pair: the button sends the fragment flag, the view model records it as the action in
 * progress, and a success sets the fragment flag to the opposite action. The base-class hooks send
 * local broadcasts to report the fragment type and hide the help and back controls.
 */
package com.velvenex.ecuador.modules.twitter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

/**
 * A top-level constant, so it is visible across the whole package rather than scoped to the class.
 */
const val TAG = "TwitterFragment"

/**
 * The federation's Twitter account: its name, followers and a follow/unfollow button, above the
 * timeline. With no Twitter session there is nothing to ask for, and the disabled container shows.
 */
class TwitterFragment : BaseFragment() {

    /**
     * Holds the context from onAttach until onDetach and is null otherwise. The let-guarded uses
     * below skip their work while it is null.
     */
    var listener: Context? = null
    lateinit var viewModel: TwitterViewModel
    /** True while the button offers to follow, false while it offers to unfollow. */
    var following = true

    companion object {
        fun newInstance(): TwitterFragment {
            return TwitterFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * LocalBroadcastManager matches receivers by action string, so "broadCastFragmentIndexChange"
     * must equal the receiver's filter action exactly.
     */
    override fun notifyFragmentIndex() {
        Intent("broadCastFragmentIndexChange").also { intent ->
            intent.putExtra("type", FragmentType.Twitter)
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
     * Picks one color for both header text views, based on whether ThemeHelper reports a dark
     * theme. requireView means this must run after onCreateView has returned a view.
     */
    override fun themeManagement() {
        listener?.let { context ->
            val textColor = ContextCompat.getColor(context, if (ThemeHelper.isDark(context)) R.color.almostGray else R.color.almostBlack)
            requireView().findViewById<TextView>(R.id.footballFederationTextView).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.footballFederationFollowersTextView).setTextColor(textColor)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_twitter, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // ViewModelProviders.of(this) scopes the view model to the fragment, so its LiveData
        // survives view recreation. Observing with viewLifecycleOwner removes the observers when
        // the view is destroyed.
        viewModel = ViewModelProviders.of(this).get(TwitterViewModel::class.java)
        viewModel.userLiveData.observe(viewLifecycleOwner, UserObserver(this))
        viewModel.friendsLiveData.observe(viewLifecycleOwner, FriendsObserver(this))
        viewModel.followLiveData.observe(viewLifecycleOwner, Observer { resource ->
            val activity = listener as? Activity ?: return@Observer
            when (resource.status) {
                Resource.Status.LOADING -> showLoading()
                Resource.Status.SUCCESS -> {
                    showLoading(false)
                    // The answer is for the action the view model recorded, so the button now
                    // offers the other one.
                    following = !viewModel.following
                    requireView().findViewById<TextView>(R.id.followUnfollowTextView).text =
                            getString(if (following) R.string.follow else R.string.unfollow)
                }
                Resource.Status.ERROR -> {
                    showLoading(false)
                    // Retry repeats the action the view model recorded. For example, after a
                    // failed unfollow viewModel.following is false, so follow(false) unfollows
                    // again. The fragment flag is left unchanged, because only a success flips it.
                    ErrorManagementHelper.getInstance().manageError(activity,
                            resource.exception,
                            message = String.format(getString(R.string.problem_twitter_user_data), "LigaProEC"),
                            retry = { viewModel.follow(viewModel.following) },
                            action = {})
                }
            }
        })

        val adapter = TweetTimelineRecyclerViewAdapter(requireContext())
        val twitterSwipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.twitterSwipeLayout)
        view.findViewById<RecyclerView>(R.id.recyclerView).let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        twitterSwipeLayout.setOnRefreshListener(RefreshListener(adapter, this))

        // Sends the action the button currently offers. With following true,
        // viewModel.follow(true) follows, and a success then sets following to false so the button
        // reads unfollow.
        view.findViewById<View>(R.id.followUnfollowTextView).setOnClickListener {
            viewModel.follow(following)
        }

        // userData casts the active session to TwitterSession, so it is called only when a session
        // exists. Otherwise the disabled container is shown and no request is made.
        if (TwitterCore.getInstance().sessionManager.activeSession == null) {
            view.findViewById<View>(R.id.disabledContainerView).visibility = View.VISIBLE
        } else {
            viewModel.userData()
        }
    }

    /**
     * Does nothing while detached. Otherwise it toggles the base-class Lottie loader over
     * containerView.
     */
    fun showLoading(show: Boolean = true) {
        listener?.let {
            showLottieLoading(it, requireView().findViewById(R.id.containerView), show)
        }
    }
}
