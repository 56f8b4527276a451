/*
 * Shows one competition group's match results for a match day in a swipe-to-refresh list. The list
 * is built from the arguments passed to newInstance and is later replaced by the parent
 * CompetitionsFragment through updateMatches. The host activity must implement
 * ResultsFragmentInteractionListener. Taps on teams, match records, stadiums, calendar and share
 * buttons are passed to it, after the transition names for shared-element animations are set.
 * While any match has status "en progreso", a Handler ticks a progress bar every 100 ms up to 300
 * and then asks the parent to reload, so live results refresh about every 30 seconds. previewOK
 * later writes preview and weather data into one row and expands it.
 */
package com.velvenex.ecuador.modules.competitions.results

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment

/**
 * A simple [Fragment] subclass.
 * Use the [ResultsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ResultsFragment : BaseFragment() {

    /**
     * Recomputed on every non-empty updateMatches call; both starProgreso and each tick in
     * progresoBarra check it, so a false value stops the refresh loop.
     */
    var isLive = false // Flag para indicar si al menos un partido está en progreso
    /**
     * Set only in onCreate from the arguments bundle; if the fragment has no arguments, this and
     * the other lateinit fields stay unset, and onViewCreated throws when it reads initialMatches.
     */
    lateinit var groupId: String
    private lateinit var groupName: String
    private lateinit var initialMatches: ArrayList<Match>
    /**
     * Bundle.getInt gives 0 when the "matchDay" key is missing.
     */
    private var initialMatchDay: Int = 0
    private var listener: ResultsFragmentInteractionListener? = null
    private var resultsSwipeLayout: SwipeRefreshLayout? = null
    var resultsRecyclerView: RecyclerView? = null
    private var matchesAdapter: ResultsAdapter? = null
    var progressBar: ProgressBarIndeterminateDeterminate? = null
    /**
     * The group and match day currently on screen, set by each updateMatches call; every refresh
     * request sends these back to the parent, falling back to "" and 0 while they are still null.
     */
    var showingGroupId: String? = null
    var showingMatchDay: Int? = null
    /**
     * Tick counter for the live progress bar, from 0 to 300; it is reset only when it reaches 300,
     * so a new starProgreso call resumes from the current value.
     */
    private var progreso: Int = 0
    /**
     * Handler() binds to the looper of the thread that builds the fragment, so ticks run on that
     * thread and can touch views.
     */
    private val handlerProgreso = Handler()
    /**
     * Each run advances the counter and calls progresoBarra, which posts this runnable again,
     * forming a loop; it stops once the listener is no longer an Activity (after onDetach) or
     * progressBar is null (after onDestroyView).
     */
    private val runableProgreso = object : Runnable {
        override fun run() {
            if (listener is Activity) {
                progreso++
                progressBar?.let {
                    it.setProgress(progreso)
                    progresoBarra()
                }
            }
        }
    }

    /**
     * Fails fast if the host does not implement the listener, because every pick callback and the
     * broadcasts below cast or call through listener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ResultsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement ResultsFragmentInteractionListener")
        }
    }

    /**
     * Swaps the same two colors between light and dark themes. In dark mode the icon and texts get
     * the gray color and the retry card is gray with black text; light mode is the reverse. Uses
     * requireView, so it must run only while the view exists.
     */
    override fun themeManagement() {

        (listener as? Context)?.let { context ->
            val color = ContextCompat.getColor(context, R.color.almostGray)
            val colorBackground = ContextCompat.getColor(context, R.color.almostBlack)

            if (ThemeHelper.isDark(context)) {

                DrawableCompat.setTint(
                    requireView().findViewById<ImageView>(R.id.emptyStateImageView).getDrawable(),
                    color
                );
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(color);
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView)
                    .setTextColor(color)
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView)
                    .setCardBackgroundColor(color)
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView)
                    .setTextColor(colorBackground)

            } else {

                DrawableCompat.setTint(
                    requireView().findViewById<ImageView>(R.id.emptyStateImageView).getDrawable(),
                    colorBackground
                );
                requireView().findViewById<TextView>(R.id.emptyStateTitleView)
                    .setTextColor(colorBackground);
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView)
                    .setTextColor(colorBackground)
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView)
                    .setCardBackgroundColor(colorBackground)
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView)
                    .setTextColor(color)
            }
        }
    }

    override fun changeHelpVisibility() {

        // Local broadcast that the host receives to show its help control while this screen is
        // visible.
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(
            Intent("changeHelpVisibility").apply {
                putExtra("show", true)
            }
        )
    }

    override fun changeBackVisibility() {

        // Local broadcast that asks the host to hide its back control.
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(
            Intent("changeBackVisibility").apply {
                putExtra("show", false)
            }
        )
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing listener also ends the progress loop and makes updateMatches return early,
        // since both check listener is Activity.
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the pending tick so the runnable does not run against a destroyed view; nulling
        // progressBar makes any tick already running skip its work.
        handlerProgreso.removeCallbacks(runableProgreso)
        progressBar = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing string or match list throws IllegalArgumentException right away, instead
            // of failing later in onViewCreated.
            groupId = it.getString("groupId") ?: throw IllegalArgumentException("ResultsFragment necesita un groupId válido!!!!")
            groupName = it.getString("groupName") ?: throw IllegalArgumentException("ResultsFragment necesita un groupName válido!!!!")
            initialMatches = it.getParcelableArrayList("matches") ?: throw IllegalArgumentException("ResultsFragment necesita un groupName válido!!!!")
            initialMatchDay = it.getInt("matchDay")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_results, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: updateMatches needs the recycler view and progress bar found by
        // setUpViews. toList copies the argument list, so the adapter never holds the bundle's
        // ArrayList.
        setUpViews(view)
        setUpEmptyState()
        updateMatches(
            initialMatches.toList(),
            groupId,
            initialMatchDay
        )
    }

    private fun setUpViews(view: View) {

        resultsSwipeLayout = view.findViewById(R.id.resultsSwipeLayout)
        resultsRecyclerView = view.findViewById(R.id.resultsRecyclerView)
        progressBar = view.findViewById(R.id.progressBar);

        resultsSwipeLayout?.setColorSchemeResources(
            R.color.federationColorLighter,
            R.color.federationColor,
            R.color.federationColorDarker
        )
        // The spinner starts and the list is emptied at once; the spinner stops only when the
        // parent answers with updateMatches.
        resultsSwipeLayout?.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                resultsSwipeLayout?.isRefreshing = true
                matchesAdapter?.resetMatches(emptyList())
                (parentFragment as? CompetitionsFragment)?.refreshMatches(
                    showingGroupId ?: "",
                    showingMatchDay ?: 0,
                    true
                )
            }
        })
    }
////////arranca la barra///////////////
    fun starProgreso() {
        // The max of 300 ticks at 100 ms each gives about 30 seconds per fill; when nothing is
        // live the bar is hidden and no tick is scheduled from here.
        progressBar?.let {
            if(isLive) {
                it.visibility = View.VISIBLE
                it.setMax(300)  // valor máximo de la barra
                it.setMin(0)
                it.setBackgroundResource(R.color.colorPrimary)
                progresoBarra()
            } else {
                it.visibility = View.GONE
            }
        }
    }

///////////Corre la barra//////////////


    private fun progresoBarra() {
        // Removing callbacks before posting keeps at most one tick pending, even though
        // starProgreso runs again on every live refresh.
        if (isLive) {
            if (progreso < 300) {
                // Remover callbacks anteriores para evitar duplicados
                handlerProgreso.removeCallbacks(runableProgreso)
                handlerProgreso.postDelayed(runableProgreso, 100L)
            } else {
                // Example: at 299 a tick raises the counter to 300, and this branch resets it to 0
                // and asks for a reload without posting a tick. The loop resumes only if the
                // resulting updateMatches still finds a live match.
                progreso = 0
                (parentFragment as? CompetitionsFragment)?.refreshMatches(
                    showingGroupId ?: "",
                    showingMatchDay ?: 0,
                    true
                )
            }
        }
    }


    private fun setUpEmptyState() {

        requireView().findViewById<TextView>(R.id.emptyStateTitleView).text =
            getString(R.string.no_results_for_match_day_title)

        // The description string is a format pattern whose placeholder is filled with the app
        // name.
        requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text =
            String.format(
                getString(R.string.no_results_for_match_day_description),
                getString(R.string.app_name)
            )

        // Retry asks the parent for the same group and match day that are currently shown.
        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(view: View?) {
                    (parentFragment as? CompetitionsFragment)?.refreshMatches(
                        showingGroupId ?: "",
                        showingMatchDay ?: 0,
                        true
                    )
                }
            }
        )

    }

    /**
     * Called first from onViewCreated, then by the parent after each reload. It stops the spinner
     * and records what is shown, even when it returns early because no Activity listener is
     * attached.
     */
    fun updateMatches(matches: List<Match>, groupId: String, matchDay: Int) {

        resultsSwipeLayout?.setRefreshing(false)

        showingGroupId = groupId
        showingMatchDay = matchDay

        val activity = listener as? Activity ?: return
        // On an empty list only the empty state is shown; isLive and any pending tick stay as they
        // were.
        if (matches.isNotEmpty()) {
            // Determinar si alguno de los partidos está en progreso
            isLive = matches.any { it.status == "en progreso" }
            if (isLive) {
                starProgreso()
            } else {
                // With no live match the pending tick is cancelled, so the bar stops where it is
                // until a later live update.
                handlerProgreso.removeCallbacks(runableProgreso)
            }

            this.resultsRecyclerView?.visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView)?.visibility = View.GONE

            resultsRecyclerView?.layoutManager = LinearLayoutManager(activity)
            // A new layout manager and adapter are built on every update, so row state such as
            // expansion is rebuilt from the new list. The lambdas are, in order: match selected,
            // team, match record, stadium, add to calendar and share.
            matchesAdapter = ResultsAdapter(
                activity,
                matches,
                { match, position ->
                    (parentFragment as? CompetitionsFragment)?.matchSelected(match, position)
                },
                { viewHolder, match, isLocalTeam ->

                    val imageView =
                        if (isLocalTeam) viewHolder.localTeamImageView else viewHolder.visitorTeamImageView
                    // Only the tapped side gets the team transition names, so the host animates
                    // just that crest and name into the team screen.
                    val textView =
                        if (isLocalTeam) viewHolder.localTeamTextView else viewHolder.visitorTeamTextView

                    ViewCompat.setTransitionName(imageView, "teamImageView")
                    ViewCompat.setTransitionName(textView, "teamNameTextView")

                    // Each shared-element callback sets a Fade exit transition before calling the
                    // listener, so the rest of this screen fades during the host's fragment
                    // change.
                    exitTransition = Fade()

                    listener?.teamPicked(imageView, textView, match, isLocalTeam, false)
                },
                { viewHolder, match ->

                    match.unformattedCompetitionName = groupName
                    // Writes into the Match object itself, so the record screen gets the group
                    // name and the shown match day as a string, for example "3".
                    match.matchDay = (showingMatchDay ?: 0).toString()

                    ViewCompat.setTransitionName(viewHolder.localTeamImageView, "localTeamImageView")
                    ViewCompat.setTransitionName(viewHolder.localTeamTextView, "localTeamTextView")
                    ViewCompat.setTransitionName(viewHolder.visitorTeamImageView, "visitorTeamImageView")
                    ViewCompat.setTransitionName(viewHolder.visitorTeamTextView, "visitorTeamTextView")
                    ViewCompat.setTransitionName(viewHolder.resultsTextView, "resultsTextView")

                    exitTransition = Fade()

                    listener?.matchRecordPicked(
                        listOf(viewHolder.localTeamImageView, viewHolder.localTeamTextView),
                        listOf(viewHolder.visitorTeamImageView, viewHolder.visitorTeamTextView),
                        viewHolder.resultsTextView,
                        match
                    )
                },
                { viewHolder, match ->

                    ViewCompat.setTransitionName(viewHolder.stadiumImageView, "stadiumImageView")
                    ViewCompat.setTransitionName(viewHolder.stadiumTextView, "stadiumTextView")

                    exitTransition = Fade()

                    listener?.stadiumPicked(viewHolder.stadiumImageView, viewHolder.stadiumTextView, match)
                },
                { match ->

                    listener?.addMatchToCalendar(match, showingMatchDay ?: 1, groupName)
                },
                { viewHolder, match ->

                    listener?.shareMatch(viewHolder, match)
                },
                resultsRecyclerView!!
            )

            resultsRecyclerView?.adapter = matchesAdapter

        } else {

            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility =
                View.VISIBLE
            this.resultsRecyclerView?.visibility = View.GONE
        }
    }

    fun previewOK(
        position: Int,
        matchPreview: MatchPreview? = null,
        weatherDescription: String? = null,
        weatherIcon: Int? = null
    ) {
        matchPreview?.let {
            resultsRecyclerView?.scrollToPosition(position)
            // Runs only when a preview was supplied; the weather fields are updated only for a
            // non-empty description, and the icon may still be null.
            matchesAdapter?.matches?.get(position)?.preview = matchPreview
            if (weatherDescription != null && weatherDescription.isNotEmpty()) {
                matchesAdapter?.matches?.get(position)?.weatherDescription = weatherDescription
                matchesAdapter?.matches?.get(position)?.weatherIcon = weatherIcon
            }

            // Returns null when the row is not laid out yet, for example just after
            // scrollToPosition and before the next layout pass; then the model is updated but
            // nothing is expanded.
            val matchViewHolder =
                resultsRecyclerView?.findViewHolderForAdapterPosition(position) as? MatchViewHolder

            matchViewHolder?.let { holder ->

                matchesAdapter?.notifyItemChanged(position)
                matchesAdapter?.registerToggle(position)
                holder.expandedView.expand()
            }
        }
    }

    override fun notifyFragmentIndex() {
    }
    /**
     * The host activity implements this interface; onAttach enforces it, and each method receives
     * the views used for its shared-element transition.
     */
    interface ResultsFragmentInteractionListener {
        /**
         * Calls from this fragment always pass false for forceFragmentReload.
         */
        fun teamPicked(
            teamImageView: View,
            teamNameTextView: View,
            match: Match,
            isLocal: Boolean,
            forceFragmentReload: Boolean
        )

        fun matchRecordPicked(
            localViews: List<View>,
            visitorViews: List<View>,
            resultsTextView: View,
            match: Match
        )

        fun stadiumPicked(
            stadiumImageView: View,
            stadiumTextView: View,
            match: Match
        )

        fun addMatchToCalendar(
            match: Match,
            matchDay: Int,
            groupName: String
        )

        fun shareMatch(viewHolder: MatchViewHolder, match: Match)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param groupId The group Id to which the results fragment is associated.
         * @param groupName The name of the group to which the results fragment is associated.
         * @param matches The initial content of the results fragment.
         * @param matchDay The initial match day.
         *
         * @return A new instance of fragment ResultsFragment.
         */
        @JvmStatic
        fun newInstance(groupId: String, groupName: String, matches: List<Match>, matchDay: Int) =
            ResultsFragment().apply {
                // These keys must match the ones read in onCreate; the list is copied into an
                // ArrayList because putParcelableArrayList accepts only that type.
                arguments = Bundle().apply {
                    putString("groupId", groupId)
                    putString("groupName", groupName)
                    putParcelableArrayList("matches", ArrayList(matches))
                    putInt("matchDay", matchDay)
                }
            }
    }
}
