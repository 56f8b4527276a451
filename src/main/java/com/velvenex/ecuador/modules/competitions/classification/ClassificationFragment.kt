/*
 * Shows a group's standings for one match day as a list, with pull-to-refresh, an empty state with
 * a retry button, and per-team sharing. The host activity must implement the interaction listener,
 * and it is also cast to Context for colors, broadcasts and the adapter, and to Activity for
 * permission checks and sharing. On view creation the fragment shows any cached classifications it
 * gets from the parent CompetitionsFragment's view model. Refresh and retry ask that parent to
 * reload. updateClassifications is public so results can be pushed in, and it records the group
 * and match day that later refreshes, retries and share texts reuse.
 */
package com.velvenex.ecuador.modules.competitions.classification

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContentResolver
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.transition.Fade

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.helpers.ConstantsHelper
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.htmlFormatted
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment

/**
 * Create it through newInstance. onCreate reads its arguments, and if the bundle is missing the
 * lateinit fields stay unset and the first read throws UninitializedPropertyAccessException.
 */
class ClassificationFragment : BaseFragment() {

    /**
     * Set in onCreate from the "groupId" argument and used as the fallback group until the first
     * update.
     */
    lateinit var groupId: String
    /**
     * Used only in the share title and the share text, never for loading data.
     */
    lateinit var groupName: String
    /**
     * Bundle.getInt returns 0 when "matchDay" is absent, so a fragment built without it asks for
     * match day 0.
     */
    private var initialMatchDay = 0

    /**
     * Non-null only between onAttach and onDetach, so the casts to Context and Activity below
     * depend on the fragment being attached.
     */
    private var listener: ClassificationFragmentInteractionListener? = null

    /**
     * Replaced on every non-empty update; a swipe refresh empties the current one while the reload
     * runs.
     */
    private var classificationsAdapter: ClassificationsAdapter? = null
    /**
     * Together with showingMatchDay, null until updateClassifications first runs; refresh and
     * retry then fall back to groupId and initialMatchDay.
     */
    var showingGroupId: String? = null
    var showingMatchDay: Int? = null

    interface ClassificationFragmentInteractionListener {
        /**
         * The two views arrive with the transition names "teamImageView" and "teamTextView"
         * already set, so the host can use them as shared elements.
         */
        fun teamPicked(teamImageView: View, teamTextView: View, classification: Classification)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attaching to a host that lacks the interface fails at once with a RuntimeException, not
        // later at a cast.
        if (context is ClassificationFragmentInteractionListener)
            listener = context
        else
            throw RuntimeException("$context must implement ClassificationFragmentInteractionListener")
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The theme flips the colors: in dark mode the image, title, description and retry card get
     * the light color and the retry text gets the dark one, so it stays readable on the card.
     * Light mode reverses this. Nothing happens while detached.
     */
    override fun themeManagement() {
        (listener as? Context)?.let {
            val contextColorLight = ContextCompat.getColor(it, R.color.almostGray)
            val contextColorDark = ContextCompat.getColor(it, R.color.almostBlack)

            if (ThemeHelper.isDark(it)) {
                DrawableCompat.setTint(emptyStateImageView.drawable, contextColorLight)
                emptyStateTitleView.setTextColor(contextColorLight)
                emptyStateDescriptionView.setTextColor(contextColorLight)
                emptyStateRetryCardView.setCardBackgroundColor(contextColorLight)
                emptyStateRetryTextView.setTextColor(contextColorDark)
            } else {
                DrawableCompat.setTint(emptyStateImageView.drawable, contextColorDark)
                emptyStateTitleView.setTextColor(contextColorDark)
                emptyStateDescriptionView.setTextColor(contextColorDark)
                emptyStateRetryCardView.setCardBackgroundColor(contextColorDark)
                emptyStateRetryTextView.setTextColor(contextColorLight)
            }
        }
    }

    override fun changeHelpVisibility() {
        // The local broadcast carries show=true; only receivers registered for the
        // "changeHelpVisibility" action react to it.
        LocalBroadcastManager
                .getInstance(listener as Context)
                .sendBroadcast(Intent("changeHelpVisibility").also { it.putExtra("show", true) })
    }

    override fun changeBackVisibility() {
        // Same pattern as changeHelpVisibility, but it asks listeners to hide the back control
        // with show=false.
        LocalBroadcastManager
                .getInstance(listener as Context)
                .sendBroadcast(Intent("changeBackVisibility").also { it.putExtra("show", false) })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A bundle that lacks groupId or groupName fails fast with IllegalArgumentException.
            groupId = it.getString("groupId")
                    ?: throw IllegalArgumentException("ClassificationFragment necesita un groupId válido!!!!")
            groupName = it.getString("groupName")
                    ?: throw IllegalArgumentException("ClassificationFragment necesita un groupName válido!!!!")
            initialMatchDay = it.getInt("matchDay")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_classification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty state is hidden and the retry button wired before any data is pushed, so
        // updateClassifications only needs to toggle visibility.
        setUpEmptyState()
        setUpViews()

        (parentFragment as? CompetitionsFragment)?.viewModel?.classifications(groupId, initialMatchDay)?.let {
            updateClassifications(it, groupId, initialMatchDay)
        }
    }

    override fun notifyFragmentIndex() {}

    private fun setUpEmptyState() {
        // Hidden until an update decides between the list and the empty state.
        emptyStateContainerView.visibility = View.GONE
        emptyStateTitleView.text = getString(R.string.no_classifications_for_match_day_title)
        // The description string takes the app name as its single format argument.
        emptyStateDescriptionView.text =
                getString(R.string.no_classifications_for_match_day_description)
                        .format(getString(R.string.app_name))

        // Until the first update, showingGroupId and showingMatchDay are null, so retry asks the
        // parent for the fragment's own group and initial match day.
        emptyStateRetryCardView.setOnClickListener {
            (parentFragment as? CompetitionsFragment)?.refreshClassifications(showingGroupId ?: groupId, showingMatchDay
                    ?: initialMatchDay, true)
        }
    }

    private fun setUpViews() {
        classificationSwipeLayout.setColorSchemeResources(
                R.color.federationColorLighter,
                R.color.federationColor,
                R.color.federationColorDarker
        )

        classificationSwipeLayout.setOnRefreshListener {
            // Set explicitly so the spinner keeps running until updateClassifications clears it.
            classificationSwipeLayout.isRefreshing = true

            // Emptying the adapter keeps stale rows from showing during the reload.
            classificationsAdapter?.resetClassifications(listOf())
            (parentFragment as? CompetitionsFragment)?.refreshClassifications(showingGroupId ?: groupId, showingMatchDay
                    ?: initialMatchDay, true)
        }
    }

    fun updateClassifications(classifications: List<Classification>, groupId: String, matchDay: Int) {
        // Stops the spinner started by a swipe, whichever path triggered this update.
        classificationSwipeLayout?.isRefreshing = false

        // Recorded before the context check, so refresh and retry target this group and day even
        // when the list can't be drawn.
        showingGroupId = groupId
        showingMatchDay = matchDay

        (listener as? Context)?.let { context ->
            if (classifications.isNotEmpty()) {
                classificationRecyclerView.visibility = View.VISIBLE
                emptyStateContainerView.visibility = View.GONE

                // A fresh layout manager is set on each update along with the new adapter.
                classificationRecyclerView.layoutManager = LinearLayoutManager(context)

                // The fragment sets exitTransition to Fade before telling the host, so it fades
                // out while the shared team views transition.
                val loadingListener: (ClassificationViewHolder, Classification) -> Unit =
                        { viewHolder, classification ->
                            ViewCompat.setTransitionName(viewHolder.teamImageView, "teamImageView")
                            ViewCompat.setTransitionName(viewHolder.teamTextView, "teamTextView")

                            exitTransition = Fade()

                            listener?.teamPicked(viewHolder.teamImageView, viewHolder.teamTextView, classification)
                        }
                // The adapter passes position and team as strings; they are used only in the
                // text-only share.
                val shareClickedListener: (String, String) -> Unit = { position, team ->
                    shareClassification(position, team)
                }

                classificationsAdapter = ClassificationsAdapter(
                        context,
                        classifications,
                        loadingListener,
                        shareClickedListener,
                        classificationRecyclerView
                )

                classificationRecyclerView.adapter = classificationsAdapter
            } else {
                emptyStateContainerView.visibility = View.VISIBLE
                classificationRecyclerView.visibility = View.GONE
            }
        }
    }

    /**
     * Dexter checks WRITE_EXTERNAL_STORAGE. If granted, a screenshot of the list is saved to
     * MediaStore and shared as an image. If denied, a formatted text is shared instead. Nothing
     * happens while detached.
     */
    private fun shareClassification(position: String, team: String) {
        (listener as? Activity)?.let { activity ->
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(object : PermissionListener {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            // Captures the RecyclerView as it is drawn now, not a single team's
                            // row.
                            val bitmap: Bitmap = ConstantsHelper.getScreenShot(classificationRecyclerView)
                            val contentResolver: ContentResolver = activity.contentResolver

                            // The title is formatted with showingMatchDay and groupName.
                            // insertImage returns a content URI string, or null on failure, in
                            // which case the share is dropped.
                            val path = MediaStore.Images.Media.insertImage(
                                    contentResolver,
                                    bitmap,
                                    activity.getString(R.string.share_classification_title)
                                            .format(showingMatchDay, groupName),
                                    null
                            ) ?: return

                            val shareUri = Uri.parse(path)

                            val shareIntent = Intent(Intent.ACTION_SEND).also { intent ->
                                intent.putExtra(Intent.EXTRA_STREAM, shareUri)
                                // The store link goes along as text beside the image.
                                intent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        "https://play.google.com/store/apps/details?id=com.velvenex.ecuador"
                                )
                                // Lets the receiving app read the MediaStore URI passed in
                                // EXTRA_STREAM.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.type = "image/png"
                            }

                            // The Fragment's startActivity needs the fragment to still be attached
                            // when the permission callback arrives.
                            startActivity(shareIntent)
                        }

                        // Without storage access the classification is shared as text only
                        override fun onPermissionDenied(response: PermissionDeniedResponse) {
                            // The format arguments are in order team, position, groupName,
                            // showingMatchDay, store link and app name. The result goes through
                            // htmlFormatted and is sent as text/html.
                            val shareIntent = Intent(Intent.ACTION_SEND).also { intent ->
                                intent.putExtra(
                                        Intent.EXTRA_TEXT,
                                        activity.getString(R.string.share_classification_without_image)
                                                .format(
                                                        team,
                                                        position,
                                                        groupName,
                                                        showingMatchDay,
                                                        "https://play.google.com/store/apps/details?id=com.velvenex.ecuador",
                                                        activity.getString(R.string.app_name)
                                                ).htmlFormatted()
                                )
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                intent.type = "text/html"
                            }

                            startActivity(shareIntent)
                        }

                        override fun onPermissionRationaleShouldBeShown(
                                permission: PermissionRequest,
                                token: PermissionToken
                        ) {
                            // No rationale is shown; the request continues directly to the system
                            // permission dialog.
                            token.continuePermissionRequest()
                        }
                    })
                    .check()
        }
    }

    companion object {
        /**
         * Lets Java callers use ClassificationFragment.newInstance without going through
         * Companion.
         */
        @JvmStatic
        fun newInstance(groupId: String, groupName: String, matchDay: Int) =
                ClassificationFragment().apply {
                    // The keys must match those read in onCreate, or it throws or falls back to
                    // match day 0.
                    arguments = Bundle().apply {
                        putString("groupId", groupId)
                        putString("groupName", groupName)
                        putInt("matchDay", matchDay)
                    }
                }
    }
}

// Views of fragment_classification looked up by id.
private val ClassificationFragment.classificationRecyclerView get() = requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.classificationRecyclerView)
/**
 * Each access runs findViewById again without caching, and requireView throws
 * IllegalStateException when the fragment has no view.
 */
private val ClassificationFragment.classificationSwipeLayout get() = requireView().findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.classificationSwipeLayout)
private val ClassificationFragment.emptyStateContainerView get() = requireView().findViewById<View>(R.id.emptyStateContainerView)
private val ClassificationFragment.emptyStateImageView get() = requireView().findViewById<android.widget.ImageView>(R.id.emptyStateImageView)
private val ClassificationFragment.emptyStateTitleView get() = requireView().findViewById<android.widget.TextView>(R.id.emptyStateTitleView)
private val ClassificationFragment.emptyStateDescriptionView get() = requireView().findViewById<android.widget.TextView>(R.id.emptyStateDescriptionView)
private val ClassificationFragment.emptyStateRetryCardView get() = requireView().findViewById<androidx.cardview.widget.CardView>(R.id.emptyStateRetryCardView)
private val ClassificationFragment.emptyStateRetryTextView get() = requireView().findViewById<android.widget.TextView>(R.id.emptyStateRetryTextView)
