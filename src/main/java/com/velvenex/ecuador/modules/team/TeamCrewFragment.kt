/*
 * Shows a team's crew as a list, or an empty-state panel when the team has no members. The team is
 * read in onCreate from the bundle that newInstance builds. Each onResume recolors the empty
 * state, broadcasts a request to hide help, and rebuilds the list adapter. A tapped row is passed
 * to the host activity, which must implement TeamCrewFragmentInteractionListener.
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
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.entities.TeamMember
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.rest.RestRepository

class TeamCrewFragment : Fragment() {

    private lateinit var team: Team
    private lateinit var currentSeasonId: String

    /**
     * Holds the host between onAttach and onDetach. The theme and list code cast it to Context and
     * do nothing while it is null.
     */
    private var listener: TeamCrewFragmentInteractionListener? = null

    /**
     * Fails at attach time if the host lacks the listener interface, so later calls can rely on
     * it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is TeamCrewFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement TeamCrewFragmentInteractionListener")
        }
    }

    /**
     * Colors only the empty-state views. Because it uses requireView(), it may run only while the
     * view exists, as it does in onResume.
     */
    fun themeManagement() {

        (listener as? Context)?.let {

            // Colors
            val grayColor = ContextCompat.getColor(it, R.color.almostGray)
            val blackColor = ContextCompat.getColor(it, R.color.almostBlack)

            // The dark theme uses gray for the image, titles and retry card, with black retry
            // text. The light theme swaps the two colors.
            if (ThemeHelper.isDark(it)) {
                DrawableCompat.setTint(requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable, grayColor)
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(grayColor)
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(grayColor)
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(grayColor)
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(blackColor)
            } else {
                DrawableCompat.setTint(requireView().findViewById<ImageView>(R.id.emptyStateImageView).drawable, blackColor)
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(blackColor)
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(blackColor)
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(blackColor)
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(grayColor)
            }
        }
    }

    /**
     * Sends a local broadcast with "show" set to false. The receiver registered for this action
     * decides what to hide.
     */
    fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing "team" argument throws, so build the fragment through newInstance.
        team = arguments?.getParcelable("team") ?: throw IllegalArgumentException("TeamCrewFragment necesita un team válido")

        // Uses the active season id, then the current season's identifier, then an empty string
        // when neither exists.
        currentSeasonId = RestRepository.getInstance().activeSeasonId()
                ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_team_crew, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpEmptyState()
    }

    /**
     * The description formats the team name into the no-crew string. The retry card is hidden, so
     * the panel offers no action.
     */
    private fun setUpEmptyState() {
        // Title
        requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_crew_title)

        // Description
        requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(getString(R.string.no_crew_description), team.teamName())

        // Retry
        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so a theme change is picked up; setValues also replaces the
        // adapter each time.
        themeManagement()
        changeHelpVisibility()
        setValues()
    }

    private fun setValues() {

        (listener as? Context)?.let {

            // Configurar lista
            val crew = team.crew
            // A null crew and an empty crew both show the empty state and hide the list.
            if (crew.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.crewRecyclerView).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE

            } else {
                requireView().findViewById<RecyclerView>(R.id.crewRecyclerView).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

                requireView().findViewById<RecyclerView>(R.id.crewRecyclerView)?.layoutManager = LinearLayoutManager(it)
                // On a tap, the callback gives the row's image and name views fixed transition
                // names and sets a Fade exit transition. Only then does it call playerPicked with
                // those views and the member.
                requireView().findViewById<RecyclerView>(R.id.crewRecyclerView)?.adapter = TeamCrewAdapter(it, crew, { viewHolder, player ->
                    ViewCompat.setTransitionName(viewHolder.playerImageView, "playerImageView")
                    ViewCompat.setTransitionName(viewHolder.playerTextView, "playerTextView")
                    exitTransition = Fade()
                    // The safe call drops a tap that arrives after onDetach.
                    listener?.playerPicked(viewHolder.playerImageView, viewHolder.playerTextView, player)
                }, requireView().findViewById(R.id.crewRecyclerView))
            }
        }
    }

    interface TeamCrewFragmentInteractionListener {
        fun playerPicked(playerImageView : View, playerTextView : View, player: TeamMember)
    }

    companion object {
        /**
         * Stores the team under the "team" key that onCreate reads.
         */
        fun newInstance(team: Team): TeamCrewFragment {
            val fragment = TeamCrewFragment()
            val args = Bundle()
            args.putParcelable("team", team)
            fragment.arguments = args
            return fragment
        }
    }
}
