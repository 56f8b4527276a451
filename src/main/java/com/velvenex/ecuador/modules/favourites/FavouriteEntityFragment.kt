/*
 * Shows one category of the user's favourites (teams, clubs, players or competitions), chosen by
 * an integer argument, by loading that category from DatabaseRepository into a RecyclerView and
 * falling back to an empty-state label when nothing is stored. The host must implement
 * FavouriteEntityFragmentInteractionListener, and that same listener is cast to Context for every
 * database call, view setup and broadcast, so the fragment does nothing before attach or after
 * detach. Two local broadcast receivers live only while the view exists: one reacts to the search
 * toolbar opening or closing, the other rebuilds the list through generateAdapters. Taps on the
 * add label and delete requests leave as local broadcasts, while item taps go straight to the
 * listener.
 */
package com.velvenex.ecuador.modules.favourites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.ThemeHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Bundle key written by newInstance and read back in onCreate; both sides must use this same key.
 */
private const val ARG_ENTITY = "entity"

/**
 * A simple [Fragment] subclass.
 * Use the [FavouriteEntityFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FavouriteEntityFragment: Fragment(), FavouriteEntitySelectionListener {
    /**
     * Stays null when onCreate gets no arguments or entityFromValue yields null; the add label,
     * list loading, empty text and add broadcast are then all skipped.
     */
    private var entity: SubscribableEntity? = null
    /**
     * Set in onAttach and cleared in onDetach; because it doubles as the Context, clearing it
     * turns generateAdapters, themeManagement and the click handlers into no-ops.
     */
    private var listener: FavouriteEntityFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Bundle.getInt returns 0 when the key is absent, so a fragment built without
            // newInstance passes 0 to entityFromValue.
            entity = SubscribableEntity.entityFromValue(it.getInt(ARG_ENTITY))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onAttach runs before onCreateView, so the listener, and with it the context, is already
        // set here.
        val context = listener as? Context

        context?.let {
            // Paired with the unregister calls in onDestroyView, so both receivers fire only while
            // a view exists and their requireView calls have something to find.
            LocalBroadcastManager.getInstance(it).registerReceiver(showingFavouritesSearchReceiver,
                IntentFilter("showingFavouritesSearch")
            )

            LocalBroadcastManager.getInstance(it).registerReceiver(databaseItemsChangedReceiver,
                IntentFilter("databaseItemsChanged"))

        }

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_favourite_entity, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Failing at attach time keeps every later `listener as? Context` cast meaningful; a host
        // that is not a listener never gets a running fragment.
        if (context is FavouriteEntityFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement FavouriteEntityFragmentInteractionListener")
        }
    }

    override fun onDestroyView() {
        // onDetach runs after onDestroyView, so the listener is still set here and the receivers
        // can be unregistered with the same context they were registered with.
        val context = listener as? Context

        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(showingFavouritesSearchReceiver)
            LocalBroadcastManager.getInstance(it).unregisterReceiver(databaseItemsChangedReceiver)
        }

        super.onDestroyView()
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = listener as? Context

        context?.let {context ->
            requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView).layoutManager = LinearLayoutManager(context)

            // The label is styled inside a Main coroutine, so it changes on a later main-thread
            // pass rather than before onViewCreated returns; the when covers all four categories.
            entity?.let { entity ->
                GlobalScope.launch(Dispatchers.Main) {
                    when (entity) {
                        SubscribableEntity.Team -> {
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).text = getString(R.string.add_favourite_team)
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).setBackgroundResource(R.drawable.add_favourite_team_background)
                        }
                        SubscribableEntity.Club -> {
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).text = getString(R.string.add_favourite_club)
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).setBackgroundResource(R.drawable.add_favourite_club_background)
                        }
                        SubscribableEntity.Player -> {
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).text = getString(R.string.add_favourite_player)
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).setBackgroundResource(R.drawable.add_favourite_player_background)
                        }
                        SubscribableEntity.Competition -> {
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).text = getString(R.string.add_favourite_competition)
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).setBackgroundResource(R.drawable.add_favourite_competition_background)
                        }
                    }
                }
            }
        }

        // Called even when the context is missing; generateAdapters does its own null checks and
        // then does nothing.
        generateAdapters()

        // The fragment does not add favourites itself; it broadcasts "addNewFavouriteEntity" with
        // its category under "type" for whichever local receiver handles that action.
        requireView().findViewById<TextView>(R.id.addNewEntityTextView).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                entity?.let { entity ->
                    val context = listener as? Context

                    context?.let { context ->
                        val intent = Intent("addNewFavouriteEntity")
                        intent.putExtra("type", entity)

                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                    }
                }
            }
        })
    }

     /**
      * Hold the last list loaded by generateAdapters; only the list matching the fragment's
      * category is ever filled.
      */
     internal var favouriteTeams: List<FavouriteTeam>? = null
     internal var favouritePlayers: List<FavouritePlayer>? = null
     internal var favouriteCompetitions: List<FavouriteCompetition>? = null
     internal var favouriteClubs: List<FavouriteClub>? = null


    /**
     * Loads the current category from a fresh DatabaseRepository on the main dispatcher, caches
     * the list, then installs a new FavouriteEntitiesAdapter or calls showEmptyView. Each call
     * replaces the adapter instead of updating the old one, so a reload triggered by
     * databaseItemsChanged always shows the full current list.
     */
    internal fun generateAdapters() {
        val context = listener as? Context

        context?.let { context ->
            this.entity?.let { entity ->
                GlobalScope.launch(Dispatchers.Main) {
                    when (entity) {
                        SubscribableEntity.Team -> {
                            favouriteTeams = DatabaseRepository(context).teams()
                            // The view can be destroyed while the query is running; Fragment.view
                            // is then null, and calling requireView below would throw, so the
                            // coroutine stops after caching the data.
                            if (view == null) return@launch

                            favouriteTeams?.let {
                                if (!it.isEmpty()) {
                                    requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView).adapter = FavouriteEntitiesAdapter(context, this@FavouriteEntityFragment, SubscribableEntity.Team, it)

                                    showEmptyView(false)
                                } else {
                                    showEmptyView()
                                }
                            }?: run {
                                showEmptyView()
                            }
                        }
                        SubscribableEntity.Club -> {
                            favouriteClubs = DatabaseRepository(context).clubs()
                            if (view == null) return@launch

                            favouriteClubs?.let {
                                if (!it.isEmpty()) {
                                    requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView).adapter = FavouriteEntitiesAdapter(context, this@FavouriteEntityFragment, SubscribableEntity.Club, it)

                                    showEmptyView(false)
                                } else {
                                    showEmptyView()
                                }
                            }?: run {
                                showEmptyView()
                            }
                        }
                        SubscribableEntity.Player -> {
                            favouritePlayers = DatabaseRepository(context).players()
                            if (view == null) return@launch

                            favouritePlayers?.let {
                                // Only the player branch also checks that the RecyclerView is
                                // found; when it is not, the empty label is shown instead.
                                if (!it.isEmpty() && requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView) != null) {
                                    requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView).adapter = FavouriteEntitiesAdapter(context, this@FavouriteEntityFragment, SubscribableEntity.Player, it)

                                    showEmptyView(false)
                                } else {
                                    showEmptyView()
                                }
                            }?: run {
                                showEmptyView()
                            }
                        }
                        SubscribableEntity.Competition -> {
                            favouriteCompetitions = DatabaseRepository(context).competitions()
                            if (view == null) return@launch

                            favouriteCompetitions?.let {
                                if (!it.isEmpty()) {
                                    requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView).adapter = FavouriteEntitiesAdapter(context, this@FavouriteEntityFragment,
                                        SubscribableEntity.Competition, it)

                                    showEmptyView(false)
                                } else {
                                    showEmptyView()
                                }
                            }?: run {
                                showEmptyView()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the category's empty text in either case, then shows or hides the label. With show true
     * it also clears the current adapter, so deleting the last team makes teams() return an empty
     * list, the stale row disappears and the "no favourite teams" text appears.
     */
    internal fun showEmptyView(show: Boolean = true) {
        entity?.let { entity ->
            when (entity) {
                SubscribableEntity.Team -> {
                    requireView().findViewById<TextView>(R.id.noEntitiesTextView).text = getString(R.string.no_favourite_teams_still)
                }
                SubscribableEntity.Club -> {
                    requireView().findViewById<TextView>(R.id.noEntitiesTextView).text = getString(R.string.no_favourite_clubs_still)
                }
                SubscribableEntity.Player -> {
                    requireView().findViewById<TextView>(R.id.noEntitiesTextView).text = getString(R.string.no_favourite_players_still)
                }
                SubscribableEntity.Competition -> {
                    requireView().findViewById<TextView>(R.id.noEntitiesTextView).text = getString(R.string.no_favourite_competitions_still)
                }
            }
        }

        if (show) {
            (requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView).adapter as? FavouriteEntitiesAdapter)?.clear()
        }

        // GONE here, whereas the search receiver uses INVISIBLE; the receiver later decides
        // visibility from the adapter's entities, not from this call.
        requireView().findViewById<TextView>(R.id.noEntitiesTextView).visibility = if (show) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }


    /**
     * Forwards the first non-null entity, checked in the order club, competition, player, team, to
     * the host with the other three set to null, passing imageView and textView through unchanged;
     * if all four are null nothing is sent, and nothing is sent after detach either.
     */
    override fun seeFavouriteEntity(
        ddbbClubEntity: FavouriteClub?,
        ddbbCompetitionEntity: FavouriteCompetition?,
        ddbbPlayerEntity: FavouritePlayer?,
        ddbbTeamEntity: FavouriteTeam?,
        imageView: ImageView?,
        textView: TextView?
    ) {
        (listener as? Context)?.let {_ ->
            if (ddbbClubEntity != null) {
                listener?.ddbbEntityClicked(ddbbClubEntity, null, null, null, imageView, textView)
            } else if (ddbbCompetitionEntity != null) {
                listener?.ddbbEntityClicked(null, ddbbCompetitionEntity, null, null, imageView, textView)
            } else if (ddbbPlayerEntity != null) {
                listener?.ddbbEntityClicked(null, null, ddbbPlayerEntity, null, imageView, textView)
            } else if (ddbbTeamEntity != null) {
                listener?.ddbbEntityClicked(null, null, null, ddbbTeamEntity, imageView, textView)
            } else {}
        }
    }

    override fun deleteFavouriteEntity(
        ddbbClubEntity: FavouriteClub?,
        ddbbCompetitionEntity: FavouriteCompetition?,
        ddbbPlayerEntity: FavouritePlayer?,
        ddbbTeamEntity: FavouriteTeam?
    ) {
        // Nothing is sent once the fragment is detached, because both the listener and the context
        // derived from it are then null.
        listener?.let {listener ->
            val context = listener as? Context

            context?.let { context ->
                val intent = Intent("unsubscribeToEntity")

                // Each let returns the Intent from putExtra, which is non-null, so the elvis chain
                // stops at the first non-null entity. A club with a null id is sent with entityId
                // -1L; competitions send groupId, not id.
                ddbbClubEntity?.let {
                    intent.putExtra("type", SubscribableEntity.Club)
                    intent.putExtra("entityId", ddbbClubEntity.id?: -1L)
                } ?: ddbbCompetitionEntity?.let {
                    intent.putExtra("type", SubscribableEntity.Competition)
                    intent.putExtra("entityId", ddbbCompetitionEntity.groupId?: -1L)
                } ?: ddbbPlayerEntity?.let {
                    intent.putExtra("type", SubscribableEntity.Player)
                    intent.putExtra("entityId", ddbbPlayerEntity.id?: -1L)
                } ?: ddbbTeamEntity?.let {
                    intent.putExtra("type", SubscribableEntity.Team)
                    intent.putExtra("entityId", ddbbTeamEntity.id?: -1L)
                }

                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            }
        }
    }


    /**
     * Reapplied on every resume, so a theme switch made while the fragment was paused shows up
     * when it returns.
     */
    override fun onResume() {
        super.onResume()
        themeManagement()
    }

    private fun themeManagement() {
        val context = listener as? Context

        context?.let { context ->
            val whiteGray = ContextCompat.getColor(context, R.color.almostGray)
            val almostBlack = ContextCompat.getColor(context, R.color.almostBlack)

            // Dark theme gets the almostGray color and light theme almostBlack, keeping the
            // empty-state text readable on either background.
            if (ThemeHelper.isDark(context)) {
                requireView().findViewById<TextView>(R.id.noEntitiesTextView).setTextColor(whiteGray)
            } else {
                requireView().findViewById<TextView>(R.id.noEntitiesTextView).setTextColor(almostBlack)
            }
        }
    }

    /**
     * Expects a Boolean "show" extra: true while the search toolbar is open. Opening hides both
     * the add label and the empty label; closing restores the add label and shows the empty label
     * only if the current adapter has no entities.
     */
    private val showingFavouritesSearchReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.let {
                intent.extras?.let {
                    // is search toolbar closing or opening?
                    it.get("show")?.let {show ->
                        val showFab = show as? Boolean

                        showFab?.let {_show ->
                            requireView().findViewById<TextView>(R.id.addNewEntityTextView).visibility = if (_show) View.INVISIBLE else View.VISIBLE

                            if (_show) {
                                requireView().findViewById<TextView>(R.id.noEntitiesTextView).visibility = View.INVISIBLE
                            } else {
                                // isNullOrEmpty is also true when no FavouriteEntitiesAdapter is
                                // installed yet, so a list that never loaded shows the empty
                                // label.
                                requireView().findViewById<TextView>(R.id.noEntitiesTextView).visibility = if ((requireView().findViewById<RecyclerView>(R.id.favouriteEntitiesRecyclerView)
                                        .adapter as? FavouriteEntitiesAdapter)?.entities.isNullOrEmpty()) {
                                    View.VISIBLE
                                } else {
                                    View.INVISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Every "databaseItemsChanged" broadcast reloads the whole category, whatever changed;
     * generateAdapters launches its own coroutine, so this outer launch only defers the call to
     * the main thread.
     */
    private val databaseItemsChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // generate everything!
            GlobalScope.launch(Dispatchers.Main) {
                generateAdapters()
            }
        }
    }

    /**
     * Host-side contract; onAttach rejects any host that does not implement it, and
     * seeFavouriteEntity calls it with exactly one non-null entity.
     */
    interface FavouriteEntityFragmentInteractionListener {

        /**
         * Only one of the four entity arguments is non-null per call; imageView and textView are
         * the views passed in by the adapter's selection callback.
         */
        fun ddbbEntityClicked(ddbbClubEntity: FavouriteClub?,
                              ddbbCompetitionEntity: FavouriteCompetition?,
                              ddbbPlayerEntity: FavouritePlayer?,
                              ddbbTeamEntity: FavouriteTeam?,
                              imageView: ImageView?,
                              textView: TextView?)
    }

    /**
     * Android recreates fragments through the no-argument constructor, so the category travels in
     * the arguments Bundle, which survives recreation, rather than in constructor parameters.
     */
    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param subscribableEntityIdentifier Value of the [SubscribableEntity] to show.
         * @return A new instance of fragment FavouriteEntityFragment.
         */
        @JvmStatic
        fun newInstance(subscribableEntityIdentifier: Int) =
            FavouriteEntityFragment().apply {
                // The integer is stored as given; onCreate later turns it back into a
                // SubscribableEntity with entityFromValue.
                arguments = Bundle().apply {
                    putInt(ARG_ENTITY, subscribableEntityIdentifier)
                }
            }
    }
}
