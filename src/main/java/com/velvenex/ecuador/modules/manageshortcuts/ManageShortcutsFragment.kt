/*
 * Shows the user's saved favourite shortcuts in a list, or an empty-state panel when there are
 * none, and passes deletions to the hosting activity. The host must implement the listener
 * interface, and it also serves as the Context for every broadcast and database call. A receiver
 * for "databaseItemsChanged" is registered in onCreateView and unregistered in onDestroyView.
 * Between those two calls, each broadcast re-runs setUpEntities, which reloads the shortcuts on a
 * main-dispatcher coroutine and toggles the list, empty-state and help views. The base-class
 * overrides send local broadcasts telling the host which screen is showing and that the help and
 * back buttons should be hidden.
 */
package com.velvenex.ecuador.modules.manageshortcuts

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

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * A [BaseFragment] subclass that represents the [ManageShortcutsFragment] screen.
 *
 * @property favouriteShortcuts [List] of [FavouriteShortcut]
 * @property listener [ManageShortcutsFragmentInteractionListener]
 * @property refreshLocalDataReceiver [BroadcastReceiver] for refreshing the screen
 */
class ManageShortcutsFragment : BaseFragment() {

    /**
     * Holds the most recently loaded shortcuts. It is null until the first load finishes and is
     * replaced by every reload.
     */
    private var favouriteShortcuts: List<FavouriteShortcut>? = null
    /**
     * The host activity, set in onAttach and cleared in onDetach. While it is null, methods that
     * use a nullable cast on it skip their work. Methods that cast it straight to Context need the
     * fragment to be attached.
     */
    private var listener: ManageShortcutsFragmentInteractionListener? = null
    /**
     * Lives as long as the fragment, but is only registered while a view exists. Reloads therefore
     * never run against a missing view from this path.
     */
    private val refreshLocalDataReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent is ignored. Any non-null intent triggers a full reload, and its action
            // and extras are not read.
            when (intent) {
                null -> return
                else -> setUpEntities()
            }
        }
    }

    /**
     * Required interface for hosting activities
     */
    interface ManageShortcutsFragmentInteractionListener {
        /**
         * Receives the shortcut's groupId, or -1 when that groupId is null, as sent by the adapter
         * callback in setUpEntities.
         */
        fun deleteShortcut(identifier: Long)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time rather than later, because listener is used both as the delete
        // callback and as the Context for broadcasts and database access.
        if (context is ManageShortcutsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                context.toString() +
                        " must implement ManageShortcutsFragmentInteractionListener"
            )
        }
    }

    /**
     * Broadcasts the ManageShortcuts type under the "type" extra, so that host-side receivers can
     * tell which screen is currently shown.
     */
    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", FragmentType.ManageShortcuts)
        LocalBroadcastManager.getInstance(listener as Context)
            .sendBroadcast(intent)
    }

    /**
     * Recolours the empty-state views, the help text and the info icon. It does nothing when
     * detached, and it needs the view to exist because every lookup goes through requireView.
     */
    override fun themeManagement() {
        (listener as? Context)?.let { context ->
            val almostGrayColor = ContextCompat.getColor(context, R.color.almostGray)
            val almostBlackColor = ContextCompat.getColor(context, R.color.almostBlack)
            // In the dark theme the foreground views become almostGray, the retry card almostGray
            // and its label almostBlack. The light theme swaps each colour, so the retry label
            // always contrasts with its card.
            when (ThemeHelper.isDark(context)) {
                true -> {
                    requireView()
                        .findViewById<ImageView>(R.id.emptyStateImageView)
                        .drawable
                        .let {
                            DrawableCompat.setTint(
                                it,
                                almostGrayColor
                            )
                        }
                    requireView()
                        .findViewById<TextView>(R.id.emptyStateTitleView)
                        .setTextColor(almostGrayColor)
                    requireView()
                        .findViewById<TextView>(R.id.emptyStateDescriptionView)
                        .setTextColor(almostGrayColor)
                    requireView()
                        .findViewById<CardView>(R.id.emptyStateRetryCardView)
                        .setCardBackgroundColor(almostGrayColor)
                    requireView()
                        .findViewById<TextView>(R.id.emptyStateRetryTextView)
                        .setTextColor(almostBlackColor)
                    requireView()
                        .findViewById<TextView>(R.id.helpDescriptionTextView)
                        .setTextColor(almostGrayColor)
                    requireView()
                        .findViewById<ImageView>(R.id.infoImageView)
                        .drawable
                        .let {
                            DrawableCompat.setTint(
                                it,
                                almostGrayColor
                            )
                        }
                }
                false -> {
                    requireView()
                        .findViewById<ImageView>(R.id.emptyStateImageView)
                        .drawable
                        .let {
                            DrawableCompat.setTint(
                                it,
                                almostBlackColor
                            )
                        }
                    requireView()
                        .findViewById<TextView>(R.id.emptyStateTitleView)
                        .setTextColor(almostBlackColor)
                    requireView()
                        .findViewById<TextView>(R.id.emptyStateDescriptionView)
                        .setTextColor(almostBlackColor)
                    requireView()
                        .findViewById<CardView>(R.id.emptyStateRetryCardView)
                        .setCardBackgroundColor(almostBlackColor)
                    requireView()
                        .findViewById<TextView>(R.id.emptyStateRetryTextView)
                        .setTextColor(almostGrayColor)
                    requireView()
                        .findViewById<TextView>(R.id.helpDescriptionTextView)
                        .setTextColor(almostBlackColor)
                    requireView()
                        .findViewById<ImageView>(R.id.infoImageView)
                        .drawable
                        .let {
                            DrawableCompat.setTint(
                                it,
                                almostBlackColor
                            )
                        }
                }
            }
        }
    }

    /**
     * Sends "changeHelpVisibility" with show=false, asking the host to hide its help control while
     * this screen is shown.
     */
    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    /**
     * Sends "changeBackVisibility" with show=false, so the host hides its back control on this
     * screen.
     */
    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onDetach() {
        super.onDetach()
        // After this, setUpEntities and the view lifecycle methods find no Context and skip their
        // work, and delete callbacks from the adapter do nothing.
        listener = null
    }

    /**
     * The receiver is registered with the host's LocalBroadcastManager. onDestroyView unregisters
     * it through the same instance, so each inflation gets exactly one registration while
     * attached.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (listener as? Context)?.let { context ->
            LocalBroadcastManager.getInstance(context).registerReceiver(
                refreshLocalDataReceiver,
                IntentFilter("databaseItemsChanged")
            )
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_manage_shortcuts, container, false)
    }

    /**
     * Unregisters before super so that no reload is triggered while the view is being torn down.
     * If the host is already gone, unregistering is skipped.
     */
    override fun onDestroyView() {
        (listener as? Context)?.let { context ->
            LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshLocalDataReceiver)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty-state text is set before the first load, so the panel already reads correctly
        // whenever setUpEntities reveals it.
        setUpEmptyState()
        setUpEntities()
    }

    /**
     * Reuses the shared empty-state layout for this screen. It sets the no-shortcuts title and
     * description and hides the retry card, since there is nothing to retry here.
     */
    private fun setUpEmptyState() {
        requireView()
            .findViewById<TextView>(R.id.emptyStateTitleView)
            .apply {
                text = this@ManageShortcutsFragment.getString(
                    R.string.no_shortcuts_title
                )
            }
        requireView()
            .findViewById<TextView>(R.id.emptyStateDescriptionView)
            .apply {
                text = this@ManageShortcutsFragment.getString(
                    R.string.no_shortcuts_description
                )
            }
        requireView()
            .findViewById<CardView>(R.id.emptyStateRetryCardView)
            .apply { visibility = View.GONE }
    }

    /**
     * Reloads shortcuts from the database and chooses one of two layouts: list plus help, or empty
     * state alone. It is called once per created view and again on every "databaseItemsChanged"
     * broadcast.
     */
    private fun setUpEntities() {
        (listener as? Context)?.let { context ->

            GlobalScope.launch(Dispatchers.Main) {

                // The result is stored before the view check, so the field reflects the latest
                // load even if the view has since been destroyed.
                favouriteShortcuts = DatabaseRepository(context).shortcuts()
                // The view may be gone by the time the load returns. requireView would then throw
                // IllegalStateException, so the coroutine stops here.
                if (view == null) return@launch
                favouriteShortcuts?.let { entities ->
                    when {
                        // With one or more shortcuts, the list and help container are shown and
                        // the empty state is hidden. A fresh layout manager and adapter are built
                        // on each reload.
                        entities.isNotEmpty() -> {
                            requireView().findViewById<RecyclerView>(R.id.manageShortcutsRecyclerView).apply {
                                visibility = View.VISIBLE
                            }
                            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).apply {
                                visibility = View.GONE
                            }
                            requireView()
                                .findViewById<ConstraintLayout>(R.id.manageShortcutsHelpContainerView)
                                .apply {
                                visibility = View.VISIBLE
                            }
                            requireView().findViewById<RecyclerView>(R.id.manageShortcutsRecyclerView).apply {
                                layoutManager = LinearLayoutManager(context)
                                // The adapter's delete callback forwards the shortcut's groupId to
                                // the host, or -1L when it is null. The list is not changed here;
                                // it only refreshes when a "databaseItemsChanged" broadcast
                                // arrives.
                                adapter = ManageShortcutsAdapter(
                                    context,
                                    entities
                                ) { shortcutToDelete ->

                                    listener?.deleteShortcut(
                                        shortcutToDelete.groupId ?: -1L
                                    )
                                }
                            }
                        }
                        else -> {
                            // An empty list shows the empty-state panel and hides both the list
                            // and the help container.
                            requireView().findViewById<RecyclerView>(R.id.manageShortcutsRecyclerView).apply {
                                visibility = View.GONE
                            }
                            requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).apply {
                                visibility = View.VISIBLE
                            }
                            requireView()
                                .findViewById<ConstraintLayout>(R.id.manageShortcutsHelpContainerView)
                                .apply {
                                    visibility = View.GONE
                                }
                        }
                    }
                } ?: requireView().findViewById<RecyclerView>(R.id.manageShortcutsRecyclerView).apply {
                    visibility = View.GONE
                }.let {

                    // Reached only when favouriteShortcuts is null, because every branch of the
                    // when above ends in a non-null apply. A null result is handled the same way
                    // as an empty list: the list is hidden, the empty state shown and the help
                    // hidden.
                    requireView().findViewById<ConstraintLayout>(R.id.emptyStateContainerView).apply {
                        visibility = View.VISIBLE
                    }
                    requireView()
                        .findViewById<ConstraintLayout>(R.id.manageShortcutsHelpContainerView)
                        .apply {
                            visibility = View.GONE
                        }
                }
            }
        }
    }


    /**
     * newInstance takes no arguments, because the fragment gets everything it needs from the host
     * and the database.
     */
    companion object {

        /**
         * Use this factory method to create a new instance of [ManageShortcutsFragment]
         *
         * @return A new instance of fragment [ManageShortcutsFragment].
         */
        @JvmStatic
        fun newInstance() = ManageShortcutsFragment()
    }
}
