/*
 * Shows a team's matches as a list, or an empty-state panel when it has none, inside a host
 * activity that must implement the listener interface. The team comes from the arguments set by
 * newInstance. onCreate reads it along with a season id, onViewCreated fills in the empty-state
 * text, and every onResume retints the empty state, broadcasts a help-hide intent and rebuilds the
 * list adapter. Taps on a team, a match record or a stadium give views transition names and set a
 * Fade exit transition before the views go to the listener. Match selection goes to the parent
 * TeamFragment, and previewOK later attaches preview data to that row and expands it.
 */
package com.velvenex.ecuador.modules.team

import android.app.Activity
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
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.competitions.results.MatchViewHolder
import com.velvenex.ecuador.modules.competitions.results.ResultsAdapter

class TeamMatchesFragment : Fragment() {

    /**
     * Stays null until setValues finds at least one match. previewOK does nothing while it is
     * null.
     */
    private var matchesAdapter: ResultsAdapter? = null
    /**
     * Assigned in onCreate, which throws instead of leaving it unset, so every method that runs
     * after onCreate can read it.
     */
    private lateinit var team: Team
    /**
     * Copied onto a match just before matchRecordPicked hands that match to the host.
     */
    private lateinit var currentSeasonId: String
    /**
     * The host activity, which also serves as the Context for theming, the adapter and broadcasts.
     * It is null after onDetach, so the methods that need it either skip their work or return
     * early.
     */
    private var listener: TeamMatchesFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host without the interface fails at once rather than on the first tap.
        if (context is TeamMatchesFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement TeamMatchesFragmentInteractionListener")
        }
    }

    /**
     * The view arguments are the same views this fragment has just given transition names, so the
     * host receives them already named.
     */
    interface TeamMatchesFragmentInteractionListener {
        fun matchRecordPicked(
            localViews: List<View>,
            visitorViews: List<View>,
            resultsTextView: View,
            match: Match
        )

        fun stadiumPicked(stadiumImageView: View, stadiumTextView: View, match: Match)
        fun shareMatch(viewHolder: MatchViewHolder, match: Match)
        fun addMatchToCalendar(match: Match, matchDay: Int, groupName: String)
        /**
         * This fragment always passes forceFragmentReload as true.
         */
        fun teamPicked(
            teamImageView: View,
            teamNameTextView: View,
            match: Match,
            isLocal: Boolean,
            forceFragmentReload: Boolean
        )
    }

    /**
     * Each tinted view gets one of two colors, and the colors swap roles with the theme. The retry
     * label always gets the opposite color to its card so it stays readable. Returns without
     * change when detached.
     */
    fun themeManagement() {
        val ctx = (listener as? Context) ?: return

        val dark = ContextCompat.getColor(ctx, R.color.almostGray)
        val light = ContextCompat.getColor(ctx, R.color.almostBlack)

        if (ThemeHelper.isDark(ctx)) {
            DrawableCompat.setTint(requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable, dark)
            requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(dark)
            requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(dark)
            requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(dark)
            requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(light)
        } else {
            DrawableCompat.setTint(requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable, light)
            requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(light)
            requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(light)
            requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(light)
            requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(dark)
        }
    }

    /**
     * Sends a local broadcast with action "changeHelpVisibility" and the extra "show" set to
     * false, once on every resume.
     */
    fun changeHelpVisibility() {
        LocalBroadcastManager.getInstance(listener as Context)
            .sendBroadcast(Intent("changeHelpVisibility").apply {
                putExtra("show", false)
            })
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that no further callbacks reach an activity this fragment has left.
        listener = null
    }

    /**
     * Throws IllegalArgumentException, with the same message in both cases, when the arguments
     * bundle is missing or has no "team" parcel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            if(it.getParcelable<Team?>("team") != null) {
                team = it.getParcelable("team")!!
            }else{
                throw IllegalArgumentException("TeamMatchesFragment necesita un team válido")
            }
        }?: let {
            throw IllegalArgumentException("TeamMatchesFragment necesita un team válido")
        }
        val seasonId = RestRepository.getInstance().activeSeasonId()
        // Prefers the active season id, then the current season's identifier, and otherwise falls
        // back to an empty string.
        currentSeasonId = seasonId ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team_matches, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state text depends only on the team, so it is set once per view creation
        // rather than on each resume.
        setUpEmptyState()
    }

    /**
     * The description string is formatted with the team's name. The retry card is hidden because
     * this screen offers no retry action.
     */
    private fun setUpEmptyState() {
        requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_team_matches_title)
        requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(
            getString(R.string.no_team_matches_description),
            team.teamName(),
        )

        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).visibility = View.GONE
    }

    /**
     * The order is retint, then the help broadcast, then the list rebuild. The rebuild creates a
     * new layout manager and a new adapter each time.
     */
    override fun onResume() {
        super.onResume()
        themeManagement()
        changeHelpVisibility()
        setValues()
    }

    /**
     * A null list and an empty list both lead to the empty-state branch. For example, a team whose
     * teamMatches is an empty list gets the panel and a hidden RecyclerView. Otherwise the list
     * shows the matches sorted by matchDate.
     */
    private fun setValues() {
        val ctx = (listener as? Context) ?: return

        // ifEmpty turns an empty list into null, so the elvis branch at the end handles both
        // cases.
        team.teamMatches?.let { team.teamMatches }?.ifEmpty { null }?.let {

            requireView().findViewById<RecyclerView>(R.id.teamMatchesRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

            requireView().findViewById<RecyclerView>(R.id.teamMatchesRecyclerView).apply {
                layoutManager = LinearLayoutManager(ctx)
                // The callbacks are passed in this order: selection, team tap, record tap, stadium
                // tap, add to calendar and share. The calendar callback converts matchDay with
                // toInt() and uses 1 when matchDay is null, passing the competition name as the
                // group. The fragment itself is the last argument.
                matchesAdapter = ResultsAdapter(
                    ctx,
                    it.sortedBy { match -> match.matchDate() },
                    { match, position ->
                        (parentFragment as? TeamFragment)?.matchSelected(match, position)
                    },
                    { matchViewHolder, match, local ->
                        val teamId = if (local) match.localTeamId else match.visitorTeamId
                        // Tapping the team this screen already shows brings up an alert instead of
                        // opening it again. The alert appears only when the listener is an
                        // Activity.
                        if (teamId == team.identifier) {
                            listener?.let { listener ->
                                (listener as? Activity)?.let {
                                    DialogHelper.getInstance().showOKAlert(
                                        it, R.string.ups,
                                        R.string.already_showing_team_details,
                                        R.drawable.ic_warning_circle,
                                    )
                                }
                            }
                        } else {
                            // Only the tapped side's image and name get transition names, and
                            // those same two views are passed to teamPicked.
                            ViewCompat.setTransitionName(
                                if (local) matchViewHolder.localTeamImageView else matchViewHolder.visitorTeamImageView,
                                "teamImageView"
                            )

                            ViewCompat.setTransitionName(
                                if (local) matchViewHolder.localTeamTextView else matchViewHolder.visitorTeamTextView,
                                "teamNameTextView"
                            )
                            // The exit transition is set before the listener call, so it is
                            // already in place by the time the host acts.
                            exitTransition = Fade()
                            listener?.teamPicked(
                                if (local) matchViewHolder.localTeamImageView else matchViewHolder.visitorTeamImageView,
                                if (local) matchViewHolder.localTeamTextView else matchViewHolder.visitorTeamTextView,
                                match,
                                isLocal = local, forceFragmentReload = true
                            )
                        }
                    },
                    { matchViewHolder, match ->
                        match.seasonId = currentSeasonId
                        // All five views get fixed names: both teams' image and name, plus the
                        // result text.
                        ViewCompat.setTransitionName(
                            matchViewHolder.localTeamImageView,
                            "localTeamImageView"
                        )
                        ViewCompat.setTransitionName(
                            matchViewHolder.localTeamTextView,
                            "localTeamTextView"
                        )
                        ViewCompat.setTransitionName(
                            matchViewHolder.visitorTeamImageView,
                            "visitorTeamImageView"
                        )
                        ViewCompat.setTransitionName(
                            matchViewHolder.visitorTeamTextView,
                            "visitorTeamTextView"
                        )
                        ViewCompat.setTransitionName(
                            matchViewHolder.resultsTextView,
                            "resultsTextView"
                        )
                        exitTransition = Fade()

                        // The views are grouped as local side, visitor side, then the result view.
                        listener?.matchRecordPicked(
                            listOf(
                                matchViewHolder.localTeamImageView,
                                matchViewHolder.localTeamTextView,
                            ),
                            listOf(
                                matchViewHolder.visitorTeamImageView,
                                matchViewHolder.visitorTeamTextView
                            ),
                            matchViewHolder.resultsTextView,
                            match
                        )
                    },
                    { matchViewHolder, match ->
                        ViewCompat.setTransitionName(
                            matchViewHolder.stadiumImageView,
                            "stadiumImageView"
                        )
                        // Same pattern as the team and record taps: name the views, set a fade,
                        // then hand the views to the host.
                        ViewCompat.setTransitionName(
                            matchViewHolder.stadiumTextView,
                            "stadiumTextView"
                        )
                        exitTransition = Fade()
                        listener?.stadiumPicked(
                            matchViewHolder.stadiumImageView,
                            matchViewHolder.stadiumTextView,
                            match
                        )
                    },
                    { match ->
                        listener?.addMatchToCalendar(
                            match,
                            match.matchDay?.toInt() ?: 1,
                            match.competitionName()
                        )
                    },
                    { matchViewHolder, match ->
                        listener?.shareMatch(matchViewHolder, match)
                    },
                    this
                )
            }.adapter = matchesAdapter
        } ?: let {
            // Reverses the visibility used by the non-empty branch.
            requireView().findViewById<RecyclerView>(R.id.teamMatchesRecyclerView).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing when matchPreview is null. Otherwise it stores the preview on the adapter's
     * match at position. The row is refreshed and expanded only when a MatchViewHolder is
     * currently bound at that position, so an off-screen row keeps the data without being
     * expanded.
     */
    fun previewOK(
        position: Int,
        matchPreview: MatchPreview? = null,
        weatherDescription: String? = null,
        weatherIcon: Int? = null,
    ) {
        matchPreview?.let { preview ->
            matchesAdapter?.matches?.get(position)?.preview = preview
            // The weather icon is written only together with a non-empty description, so without
            // one both weather fields keep their earlier values.
            if (!weatherDescription.isNullOrEmpty()) {
                matchesAdapter?.matches?.get(position)?.weatherDescription =
                    weatherDescription
                matchesAdapter?.matches?.get(position)?.weatherIcon = weatherIcon
            }
            (requireView().findViewById<RecyclerView?>(R.id.teamMatchesRecyclerView)?.findViewHolderForAdapterPosition(
                position
            ) as? MatchViewHolder)?.let { matchesHolder ->
                matchesAdapter?.notifyItemChanged(position)
                // The row is marked as toggled after notifyItemChanged and before the holder's
                // expanded view expands.
                matchesAdapter?.registerToggle(position)
                matchesHolder.expandedView.expand()
            }
        }
    }

    companion object {
        /**
         * Stores the team under the "team" key, which onCreate requires.
         */
        fun newInstance(team: Team) =
            TeamMatchesFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("team", team)
                }
            }
    }
}
