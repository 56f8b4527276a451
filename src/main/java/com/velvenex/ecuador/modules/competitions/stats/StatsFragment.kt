/*
 * Shows one statistics list for a competition group and match day inside a CompetitionsFragment:
 * scorers, goalkeepers, admonitions or, for any other type code, sanctions flattened into one row
 * per sanctioned player. Arguments from newInstance fix the group, the type and the first match
 * day. onViewCreated shows whatever the parent's viewModel already holds, and the parent can later
 * push data through the matching update method. Each update records the group and match day it
 * shows, so swipe-to-refresh and the empty-state retry button ask the parent for that same data
 * again. Row taps go to the hosting activity through the listener interface, which onAttach
 * requires.
 */
package com.velvenex.ecuador.modules.competitions.stats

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
import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.entities.PlayerSanction
import com.velvenex.ecuador.entities.Sanction
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.entities.TeamSanction
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment

class StatsFragment : BaseFragment() {

    /**
     * The hosting activity must implement this, or onAttach throws. Each overload matches one
     * adapter's element type. The image and text views passed in have just been given fixed
     * transition names by the click lambdas in the update methods.
     */
    interface StatsFragmentInteractionListener {
        // players
        fun playerPicked(playerImageView: View, playerTextView: View, sanction: PlayerSanction)
        fun playerPicked(playerImageView: View, playerTextView: View, scorer: Scorer)
        fun playerPicked(playerImageView: View, playerTextView: View, goalkeeper: Goalkeeper)
        fun playerPicked(playerImageView: View, playerTextView: View, admonition: Admonition)
        // teams
        fun teamPicked(teamImageView: View, teamTextView: View, sanction: PlayerSanction)
        fun teamPicked(teamImageView: View, teamTextView: View, scorer: Scorer)
        fun teamPicked(teamImageView: View, teamTextView: View, goalkeeper: Goalkeeper)
        fun teamPicked(teamImageView: View, teamTextView: View, admonition: Admonition)
    }

    /**
     * Holds the attached host, which is also the Context that the theme code, the broadcasts and
     * the adapters use. It is null after onDetach, so the update methods return early in that
     * state.
     */
    private var listener: StatsFragmentInteractionListener? = null
    /**
     * Only the adapter that matches type is ever built. Refresh clears that adapter's list before
     * asking the parent for new data.
     */
    private var sanctionsAdapter: SanctionsAdapter? = null
    private var scorersAdapter: ScorersAdapter? = null
    private var admonitionsAdapter: AdmonitionsAdapter? = null
    private var goalkeepersAdapter: GoalkeepersAdapter? = null

    /**
     * Selects which list this fragment shows. It is read from the arguments and defaults to 0,
     * which is TYPE_SCORERS, when the key is missing.
     */
    var type = 0
    /**
     * This is only initialized when arguments exist. Without them, the first read in onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    lateinit var groupId: String
    /**
     * The match day passed to newInstance. It is used for the first load and as the fallback while
     * showingMatchDay is still null.
     */
    private var initialMatchDay = 0
    /**
     * This and showingGroupId stay null until an update method runs. After that, refresh and retry
     * request these values instead of the initial arguments.
     */
    var showingMatchDay: Int? = null
    var showingGroupId: String? = null

    /**
     * The host is the context, because onAttach only stores a context that implements the
     * listener.
     */
    override fun themeManagement() {
        val context = listener as? Context ?: return

        val grayColor = ContextCompat.getColor(context, R.color.almostGray)
        val blackColor = ContextCompat.getColor(context, R.color.almostBlack)

        // In both branches the retry label takes the opposite color from its card, so it always
        // contrasts with the card background.
        if (ThemeHelper.isDark(context)) {
            val emptyStateImageView = requireView().findViewById<ImageView>(R.id.emptyStateImageView)
            DrawableCompat.setTint(emptyStateImageView.drawable, grayColor)
            requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(grayColor)
            requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(grayColor)
            requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(grayColor)
            requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(blackColor)
        } else {
            val emptyStateImageView = requireView().findViewById<ImageView>(R.id.emptyStateImageView)
            DrawableCompat.setTint(emptyStateImageView.drawable, blackColor)
            requireView().findViewById<TextView>(R.id.emptyStateTitleView).setTextColor(blackColor)
            requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).setTextColor(blackColor)
            requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setCardBackgroundColor(blackColor)
            requireView().findViewById<TextView>(R.id.emptyStateRetryTextView).setTextColor(grayColor)
        }
    }

    /**
     * This requires the fragment to be attached. The non-null cast of listener fails once onDetach
     * has cleared it.
     */
    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    /**
     * Like changeHelpVisibility, this sends a local broadcast to whatever receiver listens for
     * this action, here with show set to false.
     */
    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Storing the context itself is what lets other methods cast listener back to Context.
        listener = if (context is StatsFragmentInteractionListener) {
            context
        } else {
            throw RuntimeException("$context must implement StatsFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * If arguments are present, a missing group id throws immediately. Missing type or match day
     * fall back to 0 through getInt's default.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            groupId = it.getString(ARG_ADMONITION_GROUP_ID)
                    ?: throw IllegalArgumentException("StatsFragment necesita un groupId válido!!!!")
            type = it.getInt(ARG_ADMONITION_TYPE)
            initialMatchDay = it.getInt(ARG_ADMONITION_MATCH_DAY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stats, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both setup calls must come before the initial load. setUpEmptyState hides the
        // empty-state container, so running it afterwards would hide an empty state that an update
        // had just shown.
        setUpViews()
        setUpEmptyState()

        // Each branch reads data the parent's viewModel already holds. If the parent is not a
        // CompetitionsFragment, or the viewModel or its list is null, nothing is loaded. The list
        // then stays as inflated, with the empty state hidden, until the parent calls an update
        // method.
        when (type) {
            TYPE_SCORERS -> {
                val parent = parentFragment as? CompetitionsFragment ?: return
                val viewModel = parent.viewModel ?: return
                viewModel.scorerss(groupId, initialMatchDay)?.let {
                    updateScorers(it, groupId, initialMatchDay)
                }
            }
            TYPE_GOALKEEPERS -> {
                val parent = parentFragment as? CompetitionsFragment ?: return
                val viewModel = parent.viewModel ?: return
                viewModel.goalkeeperss(groupId, initialMatchDay)?.let {
                    updateGoalkeepers(it, groupId, initialMatchDay)
                }
            }
            TYPE_ADMONITIONS -> {
                val parent = parentFragment as? CompetitionsFragment ?: return
                val viewModel = parent.viewModel ?: return
                viewModel.admonitionss(groupId, initialMatchDay)?.let {
                    updateAdmonitions(it, groupId, initialMatchDay)
                }
            }
            else -> {
                val parent = parentFragment as? CompetitionsFragment ?: return
                val viewModel = parent.viewModel ?: return
                viewModel.sanctionss(groupId, initialMatchDay)?.let {
                    updateSanctions(it, groupId, initialMatchDay)
                }
            }
        }

    }

    /**
     * The swipe spinner is switched on here, and only the update methods switch it off.
     */
    private fun setUpViews() {

        requireView().findViewById<SwipeRefreshLayout>(R.id.statsSwipeLayout).setColorSchemeResources(R.color.federationColorLighter, R.color.federationColor, R.color.federationColorDarker)

        requireView().findViewById<SwipeRefreshLayout>(R.id.statsSwipeLayout).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.statsSwipeLayout).isRefreshing = true

            // Each branch empties the visible list first, then asks the parent for the last shown
            // group and match day. For example, with initialMatchDay 3 and a later
            // updateScorers(..., 5), a swipe requests match day 5. Before any update, it requests
            // 3.
            when (type) {
                TYPE_SCORERS -> {
                    scorersAdapter?.resetScorers(emptyList())

                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnRefreshListener
                    parent.refreshScorers(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
                TYPE_GOALKEEPERS -> {
                    goalkeepersAdapter?.resetGoalkeepers(emptyList())

                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnRefreshListener
                    parent.refreshGoalkeepers(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
                TYPE_ADMONITIONS -> {
                    admonitionsAdapter?.resetAdmonitions(emptyList())

                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnRefreshListener
                    parent.refreshAdmonitions(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
                else -> {
                    sanctionsAdapter?.resetSanctions(emptyList())

                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnRefreshListener
                    parent.refreshSanctions(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
            }
        }
    }

    /**
     * The container starts hidden. The update methods decide its visibility once data arrives.
     */
    private fun setUpEmptyState() {
        requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

        when (type) {
            TYPE_SCORERS -> {
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_scorers_title)
                // The app name is substituted into the description string through String.format,
                // so the resource is expected to hold a format placeholder.
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(getString(R.string.no_scorers_description), getString(R.string.app_name))
            }
            TYPE_GOALKEEPERS -> {
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_goalkeepers_title)
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(getString(R.string.no_goalkeepers_description), getString(R.string.app_name))
            }
            TYPE_ADMONITIONS -> {
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_admonitions_title)
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(getString(R.string.no_admonitions_description), getString(R.string.app_name))
            }
            else -> {
                requireView().findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_commitee_title)
                requireView().findViewById<TextView>(R.id.emptyStateDescriptionView).text = String.format(getString(R.string.no_commitee_description), getString(R.string.app_name))
            }
        }

        // Retry requests the same data as swipe-to-refresh, but it neither clears the adapter nor
        // shows the spinner.
        requireView().findViewById<CardView>(R.id.emptyStateRetryCardView).setOnClickListener {
            when (type) {
                TYPE_SCORERS -> {
                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnClickListener
                    parent.refreshScorers(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
                TYPE_GOALKEEPERS -> {
                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnClickListener
                    parent.refreshGoalkeepers(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
                TYPE_ADMONITIONS -> {
                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnClickListener
                    parent.refreshAdmonitions(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
                else -> {
                    val parent = parentFragment as? CompetitionsFragment ?: return@setOnClickListener
                    parent.refreshSanctions(showingGroupId ?: groupId, showingMatchDay ?: initialMatchDay, true)
                }
            }
        }
    }

    /**
     * Called by onViewCreated and available to callers holding this fragment. It rebuilds the
     * layout manager and adapter on every non-empty call instead of updating the existing adapter.
     */
    fun updateScorers(scorers: List<Scorer>, groupId: String, matchDay: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.statsSwipeLayout).isRefreshing = false
        // These are recorded before the context check, so the next refresh targets this group and
        // match day even if the fragment is detached at this point.
        showingMatchDay = matchDay
        showingGroupId = groupId

        val context  = listener as? Context ?: return
        // An empty list shows the empty state and hides the RecyclerView. A non-empty list does
        // the reverse.
        if (scorers.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).layoutManager = LinearLayoutManager(context)
            // The adapter takes the team-tap handler first and the player-tap handler second, then
            // the RecyclerView itself.
            scorersAdapter = ScorersAdapter(context, scorers, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.teamImageView, "teamImageView")
                ViewCompat.setTransitionName(viewHolder.teamTextView, "teamTextView")
                exitTransition = Fade()
                listener?.teamPicked(viewHolder.teamImageView, viewHolder.teamTextView, element)
            }, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.playerImageView, "playerImageView")
                ViewCompat.setTransitionName(viewHolder.playerTextView, "playerTextView")
                exitTransition = Fade()
                listener?.playerPicked(viewHolder.playerImageView, viewHolder.playerTextView, element)
            }, requireView().findViewById(R.id.statsRecyclerView))
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).adapter = scorersAdapter
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Same flow as updateScorers, for goalkeepers: spinner off, the shown group and match day
     * recorded, then either a new adapter or the empty state.
     */
    fun updateGoalkeepers(goalkeepers: List<Goalkeeper>, groupId: String, matchDay: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.statsSwipeLayout).isRefreshing = false
        showingMatchDay = matchDay
        showingGroupId = groupId

        val context  = listener as? Context ?: return
        if (goalkeepers.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).layoutManager = LinearLayoutManager(context)
            goalkeepersAdapter = GoalkeepersAdapter(context, goalkeepers, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.teamImageView, "teamImageView")
                ViewCompat.setTransitionName(viewHolder.teamTextView, "teamTextView")
                exitTransition = Fade()
                listener?.teamPicked(viewHolder.teamImageView, viewHolder.teamTextView, element)
            }, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.playerImageView, "playerImageView")
                ViewCompat.setTransitionName(viewHolder.playerTextView, "playerTextView")
                exitTransition = Fade()
                listener?.playerPicked(viewHolder.playerImageView, viewHolder.playerTextView, element)
            }, requireView().findViewById(R.id.statsRecyclerView))
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).adapter = goalkeepersAdapter
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Same flow as updateScorers, for admonitions.
     */
    fun updateAdmonitions(admonitions: List<Admonition>, groupId: String, matchDay: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.statsSwipeLayout).isRefreshing = false
        showingMatchDay = matchDay
        showingGroupId = groupId

        val context  = listener as? Context ?: return
        if (admonitions.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).layoutManager = LinearLayoutManager(context)
            admonitionsAdapter = AdmonitionsAdapter(context, admonitions, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.teamImageView, "teamImageView")
                ViewCompat.setTransitionName(viewHolder.teamTextView, "teamTextView")
                exitTransition = Fade()
                listener?.teamPicked(viewHolder.teamImageView, viewHolder.teamTextView, element)
            }, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.playerImageView, "playerImageView")
                ViewCompat.setTransitionName(viewHolder.playerTextView, "playerTextView")
                exitTransition = Fade()
                listener?.playerPicked(viewHolder.playerImageView, viewHolder.playerTextView, element)
            }, requireView().findViewById(R.id.statsRecyclerView))
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).adapter = admonitionsAdapter
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.GONE
        }
    }

    /**
     * Unlike the other update methods, the rows here are not the input elements themselves but the
     * PlayerSanction objects nested inside them.
     */
    fun updateSanctions(sanctions: List<Sanction>, groupId: String, matchDay: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.statsSwipeLayout).isRefreshing = false

        // Flatten every sanctioned player, tagging each with its team's data
        val playerSanctions = arrayListOf<PlayerSanction>()
        for (s: Sanction in sanctions) {
            for (t: TeamSanction in s.sanctionedTeams) {
                for (ps: PlayerSanction in t.players) {
                    // These assignments mutate the PlayerSanction objects inside the caller's
                    // list. The rows keep sanction, then team, then player order. For example, two
                    // teams with 3 and 0 players yield 3 rows.
                    ps.teamImage = t.image
                    ps.teamName = t.name()
                    ps.teamId = t.identifier
                    playerSanctions.add(ps)
                }
            }
        }

        showingMatchDay = matchDay
        showingGroupId = groupId

        val context  = listener as? Context ?: return
        // Emptiness is judged on playerSanctions, so sanctions whose teams list no players show
        // the empty state.
        if (playerSanctions.isNotEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.GONE

            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).layoutManager = LinearLayoutManager(context)
            sanctionsAdapter = SanctionsAdapter(context, playerSanctions, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.teamImageView, "teamImageView")
                ViewCompat.setTransitionName(viewHolder.teamTextView, "teamTextView")
                exitTransition = Fade()
                listener?.teamPicked(viewHolder.teamImageView, viewHolder.teamTextView, element)
            }, {viewHolder, element ->
                ViewCompat.setTransitionName(viewHolder.playerImageView, "playerImageView")
                ViewCompat.setTransitionName(viewHolder.playerTextView, "playerTextView")
                exitTransition = Fade()
                listener?.playerPicked(viewHolder.playerImageView, viewHolder.playerTextView, element)
            }, requireView().findViewById(R.id.statsRecyclerView))
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).adapter = sanctionsAdapter
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.statsRecyclerView).visibility = View.GONE
        }
    }

    companion object {
        /**
         * These keys tie newInstance to onCreate, so both must use the same strings.
         */
        private const val ARG_ADMONITION_TYPE = "type"
        private const val ARG_ADMONITION_MATCH_DAY = "matchDay"
        private const val ARG_ADMONITION_GROUP_ID = "groupId"

        // Any other type shows sanctions
        const val TYPE_SCORERS = 0
        const val TYPE_GOALKEEPERS = 1
        const val TYPE_ADMONITIONS = 2

        @JvmStatic
        fun newInstance(groupId: String, type: Int, currentMatchDay: Int): StatsFragment {
            return StatsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ADMONITION_GROUP_ID, groupId)
                    putInt(ARG_ADMONITION_TYPE, type)
                    putInt(ARG_ADMONITION_MATCH_DAY, currentMatchDay)
                }
            }
        }
    }

    /**
     * Overrides the BaseFragment hook with an empty body.
     */
    override fun notifyFragmentIndex() {

    }
}
