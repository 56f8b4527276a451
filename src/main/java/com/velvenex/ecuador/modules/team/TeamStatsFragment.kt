/*
 * Shows a team's statistics, or an empty state when it has none. The team travels as a parcelable
 * argument written by newInstance and read back in onCreate, and the empty-state texts are filled
 * once the view exists. Each onResume recolours the empty state for the current theme, broadcasts
 * a request to hide help, and then shows either the stats list through TeamStatsAdapter or the
 * empty state. The host context must implement the listener interface; it also serves as the
 * Context for colours, broadcasts and the adapter, and is cleared on detach.
 */
package com.velvenex.ecuador.modules.team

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
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.rest.RestRepository

class TeamStatsFragment : Fragment() {

    /**
     * Set in onCreate from the arguments; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var team : Team
    private var listener : TeamStatsFragmentInteractionListener? = null
    /**
     * Resolved in onCreate with a fallback chain that ends in an empty string, so it is never null
     * once set.
     */
    private lateinit var currentSeasonId : String

    companion object {
        /**
         * Stores the team under the "team" key, the same key onCreate reads; a fragment built with
         * the plain constructor has no arguments and fails in onCreate with
         * IllegalArgumentException.
         */
        fun newInstance(team: Team): TeamStatsFragment {
            val fragment = TeamStatsFragment()
            val arguments = Bundle()
            arguments.putParcelable("team", team)
            fragment.arguments = arguments
            return fragment
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is the only source of the listener, so attaching to a host that lacks the
        // interface stops with a RuntimeException.
        if (context is TeamStatsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement TeamStatsFragmentInteractionListener")
        }
    }

    /**
     * Uses the opposite colour for the retry text so it contrasts with the card: a dark theme
     * gives light content and card with dark retry text, and a light theme swaps the two. Does
     * nothing after detach, when listener is null, but otherwise needs the view to exist.
     */
    fun themeManagement() {
        (listener as? Context)?.let { context ->
            val brighterColor = ContextCompat.getColor(context, R.color.almostGray)
            val darkerColor = ContextCompat.getColor(context, R.color.almostBlack)
            val emptyStateImageView = requireView().findViewById<ImageView>(R.id.emptyStateImageView)
            val emptyStateTitleView = requireView().findViewById<TextView>(R.id.emptyStateTitleView)
            val emptyStateDescriptionView = requireView().findViewById<TextView>(R.id.emptyStateDescriptionView)
            val emptyStateRetryCardView = requireView().findViewById<CardView>(R.id.emptyStateRetryCardView)
            val emptyStateRetryTextView = requireView().findViewById<TextView>(R.id.emptyStateRetryTextView)
            if (ThemeHelper.isDark(context)) {
                DrawableCompat.setTint(emptyStateImageView.drawable, brighterColor)
                emptyStateTitleView.setTextColor(brighterColor)
                emptyStateDescriptionView.setTextColor(brighterColor)
                emptyStateRetryCardView.setCardBackgroundColor(brighterColor)
                emptyStateRetryTextView.setTextColor(darkerColor)
            } else {
                DrawableCompat.setTint(emptyStateImageView.drawable, darkerColor)
                emptyStateTitleView.setTextColor(darkerColor)
                emptyStateDescriptionView.setTextColor(darkerColor)
                emptyStateRetryCardView.setCardBackgroundColor(darkerColor)
                emptyStateRetryTextView.setTextColor(brighterColor)
            }
        }
    }

    fun changeHelpVisibility() {
        // Receivers registered for this action are told to hide help; the cast of listener has no
        // null check, so this expects the fragment to be attached.
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onDetach() {
        super.onDetach()
        // Once cleared, themeManagement and setValues return without touching the view.
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        team = arguments?.getParcelable<Team>("team") ?: throw IllegalArgumentException("TeamStatsFragment necesita un team válido")
        // Tries the active season id first, then the current season's identifier, then an empty
        // string; for example, with no active id and no current season the value is an empty
        // string.
        currentSeasonId = RestRepository.getInstance().activeSeasonId() ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Done here rather than in onCreate because requireView only works once onCreateView has
        // returned a view.
        setUpEmptyState()
    }

    private fun setUpEmptyState() {
        requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_stats_title)
        // The stats description string is used as a format pattern and filled with the team's
        // name.
        requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(getString(R.string.no_stats_description), team.teamName())
        // The retry card is hidden here, and the rest of this file gives it no action.
        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a theme change made while the fragment was paused is applied
        // before the list or empty state is shown.
        themeManagement()
        changeHelpVisibility()
        setValues()
    }

    private fun setValues() {
        // Returns early when detached, leaving the current visibility unchanged.
        val context = listener as? Context ?: return
        // A null stats list and an empty one both lead to the empty state.
        if (team.teamStats().isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
            return
        }
        requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).layoutManager = LinearLayoutManager(context)
        // A new adapter is built on every resume, so the list reflects the team as it was
        // parcelled into the arguments.
        requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).adapter = TeamStatsAdapter(context, team, requireView().findViewById(R.id.statsRecyclerView))
    }

    /**
     * Has no members; it is used only for the type check in onAttach and to reach the host as a
     * Context.
     */
    interface TeamStatsFragmentInteractionListener

}
