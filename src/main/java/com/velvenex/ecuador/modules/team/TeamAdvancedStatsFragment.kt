/*
 * Shows an empty-state panel for a team's advanced statistics, with a title and description from
 * string resources and the retry button hidden. The team comes from a parcelable argument, and a
 * season id is resolved in onCreate. Each onResume recolours the empty state for the current
 * theme, broadcasts that help should be hidden, and then makes the empty-state container visible.
 * The host must implement the listener interface and also serves as the Context for that
 * broadcast.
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
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.rest.RestRepository

class TeamAdvancedStatsFragment : Fragment() {

    interface TeamAdvancedStatsFragmentInteractionListener

    /**
     * Only non-null between onAttach and onDetach; changeHelpVisibility casts it to Context, and
     * themeManagement skips its work when it is null.
     */
    private var listener: TeamAdvancedStatsFragmentInteractionListener? = null

    /**
     * Required; onCreate throws if it is absent.
     */
    private var team: Team? = null
    private var currentSeasonId: String?=null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the interface fails at attach time.
        if(context is TeamAdvancedStatsFragmentInteractionListener)
            listener = context
        else
            throw RuntimeException(context.toString() + " must implement TeamAdvancedStatsFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    companion object {
        /**
         * The "team" key must match the one onCreate reads.
         */
        fun newInstance(team: Team) =
                TeamAdvancedStatsFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("team", team)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both a missing arguments bundle and a missing team raise IllegalArgumentException, so
        // the fragment never runs without a team.
        arguments?.let {
            team = it.getParcelable("team")
            if(team==null)
                throw IllegalArgumentException("TeamMatchesFragment necesita un team válido")
        } ?: throw IllegalArgumentException("TeamMatchesFragment necesita un team válido")


        // Tries the active season id first, then the identifier of the current season, and falls
        // back to an empty string when both are null.
        currentSeasonId = RestRepository.getInstance().activeSeasonId() ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_team_advanced_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The texts are set once each time the view is created. The retry card is hidden, so this
        // empty state offers no action.
        setUpEmptyState()
    }

    private fun setUpEmptyState() {
        requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_advanced_stats_title)
        requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = getString(R.string.no_advanced_stats_description)
        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the colours follow whatever ThemeHelper reports at that moment.
        themeManagement()
        changeHelpVisibility()
        setValues()
    }

    fun themeManagement() {
        (listener as? Context)?.let {
            val tint = ContextCompat.getColor(it, R.color.almostGray)
            val tintText = ContextCompat.getColor(it, R.color.almostBlack)

            // In the dark theme the image, texts and card are light gray and the retry label is
            // near-black. In the light theme these are swapped, so the retry label always
            // contrasts with its card.
            if (ThemeHelper.isDark(it)) {
                requireView().findViewById<ImageView>(R.id.emptyStateImageView).apply {
                    DrawableCompat.setTint(drawable, tint)
                }
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).apply {
                    setTextColor(tint)
                }
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).apply {
                    setTextColor(tint)
                }
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).apply {
                    setCardBackgroundColor(tint)
                }
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).apply {
                    setTextColor(tintText)
                }
            } else {
                requireView().findViewById<ImageView>(R.id.emptyStateImageView).apply {
                    DrawableCompat.setTint(drawable, tintText)
                }
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).apply {
                    setTextColor(tintText)
                }
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).apply {
                    setTextColor(tintText)
                }
                requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).apply {
                    setCardBackgroundColor(tintText)
                }
                requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).apply {
                    setTextColor(tint)
                }
            }
        }
    }

    fun changeHelpVisibility() {
        // Helpers Broadcasters
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", false)
        // Only called from onResume, while the fragment is attached and the listener is set.
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    private fun setValues() {
        // This is the only state the screen reaches: the empty-state container is always shown.
        requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
    }
}
