/*
 * Shows one group's fair-play table inside a parent CompetitionsFragment and switches between a
 * team list and an empty-state panel. newInstance stores the group id in the arguments, onCreate
 * reads it back, and onViewCreated sets up the empty state and swipe refresh before drawing any
 * list the parent's viewModel already holds. A swipe or the retry button asks the parent's
 * refreshFairPlay for new data, and lists arrive through the public updateFairPlay. The host
 * activity must implement FairPlayFragmentInteractionListener: it receives team taps and serves as
 * the Context for colors, layout managers and broadcasts.
 */
package com.velvenex.ecuador.modules.competitions.fairplay

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment

class FairPlayFragment : BaseFragment() {

    /**
     * Set only in onCreate from the "groupId" argument; if the fragment has no arguments at all it
     * stays uninitialized and any read throws.
     */
    lateinit var groupId: String
    /**
     * Group id of the list last passed to updateFairPlay; it stays null until the first update, so
     * refreshes fall back to groupId.
     */
    var showingGroupId: String? = null
    private var fairPlayAdapter: FairPlayAdapter? = null
    /**
     * The host activity, held from onAttach until onDetach; the `as? Context` blocks below are
     * skipped while it is null.
     */
    private var listener: FairPlayFragmentInteractionListener? = null

    override fun notifyFragmentIndex() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Rejects a host without the listener at attach time, so later casts of listener to
        // Context have an activity behind them.
        if (context is FairPlayFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement FairPlayFragmentInteractionListener")
        }
    }

    /**
     * Dark theme gives the image, texts and retry card gray with a black retry label, and light
     * theme swaps the two colors, so the label always contrasts with its card.
     */
    override fun themeManagement() {
        (listener as? Context)?.apply {
            val grayColor = ContextCompat.getColor(this, R.color.almostGray)
            val blackColor = ContextCompat.getColor(this, R.color.almostBlack)
            if (ThemeHelper.isDark(this)) {
                DrawableCompat.setTint(
                    requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable,
                    grayColor
                )
                requireView().findViewById<TextView>(R.id.emptyStateTitleView)
                    .setTextColor(grayColor)
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView)
                    .setTextColor(grayColor)
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView)
                    .setCardBackgroundColor(grayColor)
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView)
                    .setTextColor(blackColor)
            } else {
                DrawableCompat.setTint(
                    requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable,
                    blackColor
                )
                requireView().findViewById<TextView>(R.id.emptyStateTitleView)
                    .setTextColor(blackColor)
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView)
                    .setTextColor(blackColor)
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView)
                    .setCardBackgroundColor(blackColor)
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView)
                    .setTextColor(grayColor)
            }
        }
    }

    /**
     * Local broadcast with "show" set to true; changeBackVisibility below sends the same shape
     * with false.
     */
    override fun changeHelpVisibility() {
        LocalBroadcastManager.getInstance(listener as Context)
            .sendBroadcast(Intent("changeHelpVisibility").apply {
                putExtra("show", true)
            })
    }

    override fun changeBackVisibility() {
        LocalBroadcastManager.getInstance(listener as Context)
            .sendBroadcast(Intent("changeBackVisibility").apply {
                putExtra("show", false)
            })
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments without a "groupId" string throw IllegalArgumentException here, while null
        // arguments skip the block entirely.
        arguments?.let {
            groupId =
                it.getString("groupId") ?: throw IllegalArgumentException("FairPlayFragment necesita un groupId válido!!!!")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_fair_play, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both setup calls look up views through requireView, so they only work once onCreateView
        // has returned a view; they also run before any data is drawn, so the empty panel starts
        // hidden.
        setUpEmptyState()
        setUpViews()
        (parentFragment as? CompetitionsFragment)?.let {
            // Cached data is drawn only when the parent is a CompetitionsFragment whose viewModel
            // returns a list for this groupId; otherwise the layout stays as inflated until
            // updateFairPlay is called.
            it.viewModel?.fairPlays(groupId)?.let { updateFairPlay(it, groupId) }
        }
    }

    private fun setUpEmptyState() {

        requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility =
            View.GONE

        requireView().findViewById<TextView>(R.id.emptyStateTitleView).text =
            getString(R.string.no_fair_play_for_group_title)
        // The description string is a format pattern that receives the app name as its argument.
        requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text =
            String.format(getString(R.string.no_fair_play_for_group_description), getString(R.string.app_name))

        // Retries the group last shown. Before the first update, showingGroupId is null and the
        // fragment's own groupId is passed.
        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setOnClickListener {
            (parentFragment as? CompetitionsFragment)?.refreshFairPlay(showingGroupId ?: groupId, true)
        }
    }

    private fun setUpViews() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.fairPlaySwipeLayout)
            .setColorSchemeResources(
                R.color.federationColorLighter,
                R.color.federationColor,
                R.color.federationColorDarker
            )
        // Pulling down clears the shown rows before asking the parent for the group, so the old
        // list is not visible while the spinner runs.
        requireView().findViewById<SwipeRefreshLayout>(R.id.fairPlaySwipeLayout).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.fairPlaySwipeLayout).isRefreshing =
                true
            fairPlayAdapter?.resetFairPlay(listOf())
            (parentFragment as? CompetitionsFragment)?.refreshFairPlay(showingGroupId ?: groupId, true)
        }
    }

    /**
     * Each call stops the spinner and records groupId; a non-empty list installs a new layout
     * manager and a new adapter every time, while an empty list hides the recycler and shows the
     * empty panel.
     */
    fun updateFairPlay(teams: List<FairPlayTeam>, groupId: String) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.fairPlaySwipeLayout).isRefreshing = false
        showingGroupId = groupId

        (listener as? Context)?.apply {
            if (teams.isNotEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.fairPlayRecyclerView).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.fairPlayRecyclerView).layoutManager =
                    LinearLayoutManager(this)
                // On a tap, the row's image and text get the fixed transition names
                // "teamImageView" and "teamTextView", this fragment gets a Fade exit transition,
                // and then both views go to the listener for a shared-element move.
                fairPlayAdapter = FairPlayAdapter(
                    this,
                    teams,
                    { holder: FairPlayViewHolder, fairPlayTeam: FairPlayTeam ->
                        ViewCompat.setTransitionName(holder.teamImageView, "teamImageView")
                        ViewCompat.setTransitionName(holder.teamTextView, "teamTextView")
                        exitTransition = Fade()
                        listener?.teamPicked(
                            holder.teamImageView,
                            holder.teamTextView,
                            fairPlayTeam
                        )
                    },
                    requireView().findViewById(R.id.fairPlayRecyclerView)
                )
                requireView().findViewById<RecyclerView>(R.id.fairPlayRecyclerView).adapter =
                    fairPlayAdapter
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.fairPlayRecyclerView).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Implemented by the host activity, as onAttach enforces.
     */
    interface FairPlayFragmentInteractionListener {
        fun teamPicked(teamImageView: View, teamTextView: View, fairPlay: FairPlayTeam)
    }

    companion object {
        @JvmStatic
        fun newInstance(groupId: String) = FairPlayFragment().apply {
            arguments = Bundle().apply {
                putString("groupId", groupId)
            }
        }
    }

}
