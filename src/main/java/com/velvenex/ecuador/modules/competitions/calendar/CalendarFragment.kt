/*
 * Shows the fixtures of one match day for a competition group as a list, or an empty-state panel
 * with a retry button when that day has none. The host activity must implement
 * CalendarFragmentInteractionListener; it receives team taps and also serves as the Context for
 * local broadcasts and theme colors. Data comes from the parent CompetitionsFragment's view model
 * when the view is created, and later through updateCalendars. updateCalendars records the group
 * and match day it was given, so pull-to-refresh and retry ask the parent to reload those same
 * values.
 */
package com.velvenex.ecuador.modules.competitions.calendar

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
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment

/**
 * A fragment representing a list of Items.
 */
class CalendarFragment : BaseFragment() {

    /**
     * Notificación
     * ====
    */
    private var listener: CalendarFragmentInteractionListener? = null

    override fun notifyFragmentIndex() { }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that does not implement the listener fails at once, because later
        // code casts the listener to Context.
        if (context is CalendarFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement CalendarFragmentInteractionListener")
        }
    }

    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", false)
        // Must run while attached, since onDetach clears listener and the cast then fails.
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onDetach() {
        super.onDetach()
        // Once this is cleared, themeManagement and updateCalendars return early at their `as?
        // Context` checks.
        listener = null
    }

    /**
     * Constructor
     * ====
    */
    private var initialMatchDay: Int = 0
    /**
     * Stays null until the first updateCalendars; until then refresh and retry fall back to
     * initialMatchDay and groupId.
     */
    var showingMatchDay: Int? = null
    var showingGroupId: String? = null
    lateinit var groupId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing group id fails here; a missing match day is read as 0. newInstance always
            // sets both.
            this.groupId = it.getString(ARG_GROUP_ID) ?: throw IllegalArgumentException("CalendarFragment necesita un groupId válido!!!!")
            this.initialMatchDay = it.getInt(ARG_MATCH_DAY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calendar, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the first updateCalendars, so the empty state starts hidden and the retry
        // button is wired before any data decides visibility.
        setUpEmptyState()
        setUpViews()

        // Recuperar calendarios
        val calendars = (parentFragment as? CompetitionsFragment)?.viewModel?.calendars(groupId)
        // If the parent is not a CompetitionsFragment or has nothing cached, the list stays blank
        // until the parent calls updateCalendars.
        if (calendars != null) {
            updateCalendars(calendars, groupId, initialMatchDay)
        }
    }

    /**
     * Manejo de tema
     * ====
     * */
    override fun themeManagement() {
        // Does nothing while detached, because the listener is the only Context this method uses.
        val context = (this.listener as? Context) ?: return
        val almostGray = ContextCompat.getColor(context, R.color.almostGray)
        val almostBlack = ContextCompat.getColor(context, R.color.almostBlack)
        // Dark theme uses gray icon, text and retry card with a black retry label; light theme
        // swaps the two colors.
        if (ThemeHelper.isDark(context)) {
            DrawableCompat.setTint(requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable, almostGray)
            requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(almostGray)
            requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(almostGray)
            requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(almostGray)
            requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(almostBlack)
        } else {
            DrawableCompat.setTint(requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable, almostBlack)
            requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(almostBlack)
            requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(almostBlack)
            requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(almostBlack)
            requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(almostGray)
        }
    }

    /**
     * Empty State
     * ====
    */
    private fun setUpEmptyState() {
        requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_calendars_title)
        // The description resource is a format string, and the app name fills its placeholder.
        requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(getString(R.string.no_calendars_description), getString(R.string.app_name))
        // Retries with the group and match day last shown. Before any update, these fall back to
        // the fragment's own group and initial match day.
        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setOnClickListener {
            (parentFragment as? CompetitionsFragment)?.refreshCalendars(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
        }
    }

    /**
     * View Management
     * ====
     * */
    private fun setUpViews() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.calendarsSwipeLayout).setColorSchemeResources(R.color.federationColorLighter, R.color.federationColor, R.color.federationColorDarker)
        requireView().findViewById<SwipeRefreshLayout>(R.id.calendarsSwipeLayout).setOnRefreshListener {
            // The spinner stays on until updateCalendars turns it off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.calendarsSwipeLayout).isRefreshing = true
            // Clears the visible rows while reloading; before the first successful update there is
            // no adapter and this does nothing.
            calendarsAdapter?.resetCalendars(emptyList())
            (parentFragment as? CompetitionsFragment)?.refreshCalendars(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
        }
    }

    /**
     * Update
     * ====
    */
    private var calendarsAdapter: CalendarsAdapter? = null
    /**
     * Each inner list holds one match day, taken from its first item; only the first non-empty
     * list whose day equals matchDay is shown. Example: lists for days 1, 2 and 3 with matchDay 2
     * show the second list only.
     */
    fun updateCalendars(calendars: List<List<CalendarItem>>, groupId: String, matchDay: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.calendarsSwipeLayout)?.isRefreshing = false
        showingMatchDay = matchDay
        showingGroupId = groupId

        // The spinner is stopped and the group and match day are recorded before this check, so a
        // detached call still sets the retry target but leaves the views untouched.
        val context = (this.listener as? Context) ?: return

        // Get proper calendars based on MatchDay
        val matchCalendars = ArrayList<CalendarItem>()
        for (sCalendars in calendars) {
            if (sCalendars.isNotEmpty() && sCalendars[0].matchDay == matchDay) {
                matchCalendars.addAll(sCalendars)
                break
            }
        }

        if (matchCalendars.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.calendarsRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

            // A new layout manager and adapter are created on every update, which replaces the
            // previous list instead of diffing it.
            requireView().findViewById<RecyclerView>(R.id.calendarsRecyclerView).layoutManager = LinearLayoutManager(context)
            // The callback gets the row, its item and whether the local side was tapped. It gives
            // the tapped side's crest and name the transition names "teamImageView" and
            // "teamTextView", sets a Fade exit, then passes those same views to the listener.
            calendarsAdapter = CalendarsAdapter(context, matchCalendars, { viewHolder, calendarObj, isLocal ->
                ViewCompat.setTransitionName(if (isLocal) viewHolder.localTeamImageView else viewHolder.visitorTeamImageView, "teamImageView")
                ViewCompat.setTransitionName(if (isLocal) viewHolder.localTeamTextView else viewHolder.visitorTeamTextView, "teamTextView")
                exitTransition = Fade()
                listener?.teamPicked(if (isLocal) viewHolder.localTeamImageView else viewHolder.visitorTeamImageView, if (isLocal) viewHolder.localTeamTextView else viewHolder.visitorTeamTextView, calendarObj, isLocal)
            }, requireView().findViewById(R.id.calendarsRecyclerView))
            requireView().findViewById<RecyclerView>(R.id.calendarsRecyclerView).adapter = calendarsAdapter
        } else {
            // Reached when no list matches the match day, including when every list is empty.
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.calendarsRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Interfaces
     * ====
    */
    interface CalendarFragmentInteractionListener {
        /**
         * The two views carry the transition names "teamImageView" and "teamTextView", and isLocal
         * tells which side of the match they belong to.
         */
        fun teamPicked(teamImageView: View, teamTextView: View, calendar: CalendarItem, isLocal: Boolean)
    }

    /**
     * Companion
     * ====
    */
    companion object {

        /**
         * Puts the group id and match day into the arguments that onCreate reads.
         */
        @JvmStatic
        fun newInstance(groupId: String, matchDay: Int) = CalendarFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_GROUP_ID, groupId)
                putInt(ARG_MATCH_DAY, matchDay)
            }
        }

        /**
         * The same keys are used to write arguments in newInstance and to read them in onCreate.
         */
        const val ARG_GROUP_ID: String = "groupId"
        const val ARG_MATCH_DAY: String = "matchDay"

    }
}
