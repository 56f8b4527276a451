/*
 * Shows one group's knockout rounds as a horizontally paged ViewPager whose pages come from
 * BracketsSectionAdapter, built from a list of Ronda. The group id and name arrive as arguments
 * set by newInstance and are read in onCreate. After the view exists, the rounds are pulled from
 * the parent CompetitionsFragment's viewModel and handed to updateMatches. During a swipe,
 * onPageScrolled tracks which page is the target in mNextSelectedScreen and resizes the
 * neighbouring TournamentFragment pages. The isPause flag, kept by the lifecycle callbacks, turns
 * off both the resizing and the page lookup while the fragment is paused or stopped.
 */
package com.velvenex.ecuador.modules.competitions.cruces

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Ronda
import com.velvenex.ecuador.helpers.ConstantsHelper.Companion.dpToPx
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment

/**
 * Bundle keys written by newInstance and read back in onCreate, where a missing value throws
 * IllegalArgumentException.
 */
private const val ARG_PARAM_GROUP_ID = "groupId"
private const val ARG_PARAM_GROUP_NAME = "groupName"

@Suppress("unused", "CAST_NEVER_SUCCEEDS", "DEPRECATION")
class CrucesFragment : BaseFragment(), ViewPager.OnPageChangeListener {

    /**
     * Assigned only in onCreate when arguments exist, so the fragment must be created through
     * newInstance before onViewCreated reads groupId.
     */
    lateinit var groupId: String
    lateinit var groupName: String

    /**
     * The host activity, also cast to Context for colors and broadcasts; it is null after
     * onDetach.
     */
    private var listener: CrucesFragmentInteractionListener? = null
    private var sectionAdapter: BracketsSectionAdapter? = null
    /**
     * True from onPause or onStop until the next onResume.
     */
    private var isPause: Boolean = false
    /**
     * When null, the retry button falls back to this fragment's own groupId.
     */
    var showingGroupId: String? = null
    private var mCurrentPagerState: Int = 0
    /**
     * Page index the current swipe is heading to. Each branch of onPageScrolled returns early
     * while it is unchanged, so the resizing work runs once per change of target and not on every
     * scroll frame.
     */
    private var mNextSelectedScreen: Int = 0

    /**
     * The dark theme gives the image, texts and retry card light gray with black retry text, and
     * the light theme swaps the two colors. Nothing is tinted when the listener is not a Context.
     */
    override fun themeManagement() {
        val mainActivity = listener as? Context
        if (mainActivity != null) {
            val lightGrayColor = ContextCompat.getColor(mainActivity, R.color.almostGray)
            val blackColor = ContextCompat.getColor(mainActivity, R.color.almostBlack)

            if (ThemeHelper.isDark(mainActivity)) {
                DrawableCompat.setTint(requireView().emptyStateImageView.drawable, lightGrayColor)
                requireView().emptyStateTitleView.setTextColor(lightGrayColor)
                requireView().emptyStateDescriptionView.setTextColor(lightGrayColor)
                requireView().emptyStateRetryCardView.setCardBackgroundColor(lightGrayColor)
                requireView().emptyStateRetryTextView.setTextColor(blackColor)
            } else {
                DrawableCompat.setTint(requireView().emptyStateImageView.drawable, blackColor)
                requireView().emptyStateTitleView.setTextColor(blackColor)
                requireView().emptyStateDescriptionView.setTextColor(blackColor)
                requireView().emptyStateRetryCardView.setCardBackgroundColor(blackColor)
                requireView().emptyStateRetryTextView.setTextColor(lightGrayColor)
            }
        }
    }

    //Communication
    override fun notifyFragmentIndex() { }
    /**
     * Sent through the host's LocalBroadcastManager, so only receivers registered on that same
     * manager get show=true.
     */
    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    /**
     * Asks the host to hide its back control with show=false.
     */
    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }


    /**
     * Any host that does not implement CrucesFragmentInteractionListener fails at attach time with
     * a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CrucesFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement CrucesFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        isPause = false
        super.onResume()
    }

    override fun onStop() {
        isPause = true
        super.onStop()
    }

    override fun onPause() {
        isPause = true
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If arguments is null the whole block is skipped and both lateinit fields stay unset.
            groupId = it.getString(ARG_PARAM_GROUP_ID) ?: throw IllegalArgumentException("CrucesFragment necesita un groupId válido!!!!")
            groupName = it.getString(ARG_PARAM_GROUP_NAME) ?: throw IllegalArgumentException("CrucesFragment necesita un groupName válido!!!!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cruces, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The empty state starts hidden, and the page listener is added before any adapter is set.
        // The rounds load only when the parent is a CompetitionsFragment with a non-null viewModel
        // whose crucess returns a list. Otherwise the pager keeps no adapter.
        setUpEmptyState()
        requireView().pagerCruces.addOnPageChangeListener(this)
        val parentFragment = (parentFragment as? CompetitionsFragment)
        if (parentFragment != null) {
            val viewModel = parentFragment.viewModel
            if (viewModel != null) {
                val matches = viewModel.crucess(groupId)
                if (matches != null) {
                    updateMatches(matches, groupId)
                }
            }
        }

    }

    private fun setUpEmptyState() {
        requireView().emptyStateContainerView.visibility = View.GONE

        requireView().emptyStateTitleView.text = getString(R.string.no_classifications_for_match_day_title)
        // The description string takes the app name as its format argument.
        requireView().emptyStateDescriptionView.text = String.format(getString(R.string.no_classifications_for_match_day_description), getString(R.string.app_name))

        requireView().emptyStateRetryCardView.setOnClickListener {
            val parentFragment = (parentFragment as? CompetitionsFragment)
            if (parentFragment != null) {
                // The retry refreshes showingGroupId, or this fragment's own groupId while that is unset.
                parentFragment.refreshCruces(showingGroupId ?: groupId, true)
            }
        }
    }

    fun updateMatches(cruces: List<Ronda>, groupId: String) {
        // Each call builds a new adapter over the given rounds and resets the pager to the first
        // page.
        sectionAdapter = BracketsSectionAdapter(childFragmentManager, cruces)
        // Keeps up to ten pages on each side alive, so getBracketsFragment can find neighbouring
        // pages among the child fragments.
        requireView().pagerCruces.offscreenPageLimit = 10
        requireView().pagerCruces.adapter = sectionAdapter
        requireView().pagerCruces.currentItem = 0
        // A negative margin of 200 px makes neighbouring pages overlap the current one, with 50 px
        // fading edges at the sides.
        requireView().pagerCruces.pageMargin = -200
        requireView().pagerCruces.isHorizontalFadingEdgeEnabled = true
        requireView().pagerCruces.setFadingEdgeLength(50)
    }

    interface CrucesFragmentInteractionListener

    override fun onPageSelected(position: Int) {

    }

    /**
     * An offset above 0.5 means the swipe is more than halfway to the next page. For example,
     * position 2 with offset 0.7 makes page 3 the target, and pages 2 and 3 are then shrunk to 260
     * dp unless their first column is already that height.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (!isPause) {
            if (mCurrentPagerState != ViewPager.SCROLL_STATE_SETTLING) {
                if (positionOffset > 0.5) {
                    val index = position + 1
                    //the target screen is this one, exit early
                    if (index == mNextSelectedScreen) {
                        return
                    }

                    mNextSelectedScreen = index

                    //SHRINK this.
                    if (getBracketsFragment(position)!!.colomnList!![0]!!.height != dpToPx(260)) {
                        getBracketsFragment(position)!!.shrinkView(dpToPx(260))
                    }

                    //SHRINK the one we are moving toward (could still be current and that is ok)
                    if (getBracketsFragment(index)!!.colomnList!![0]!!.height != dpToPx(260)) {
                        getBracketsFragment(index)!!.shrinkView(dpToPx(260))
                    }

                } else {
                    //the target screen is this one, exit early
                    if (position == mNextSelectedScreen) {
                        return
                    }

                    // With the target at position, page position+1 is resized by its bracket
                    // sizes. If currentBracketSize equals previousBracketSize it shrinks to 280
                    // dp, otherwise it expands to 520 dp. In both cases page position shrinks to
                    // 260 dp.
                    mNextSelectedScreen = position

                    val currentSize = getBracketsFragment(mNextSelectedScreen + 1)!!.currentBracketSize
                    val previousSize = getBracketsFragment(mNextSelectedScreen + 1)!!.previousBracketSize
                    //EXPAND the one we are moving toward.
                    if (currentSize == previousSize) {
                        getBracketsFragment(mNextSelectedScreen + 1)!!.shrinkView(dpToPx(280))
                        getBracketsFragment(position)!!.shrinkView(dpToPx(260))
                    } else if (getBracketsFragment(mNextSelectedScreen + 1)!!.currentBracketSize != getBracketsFragment(mNextSelectedScreen + 1)!!.previousBracketSize) {
                        getBracketsFragment(mNextSelectedScreen + 1)!!.expandHeight(dpToPx(520))
                        getBracketsFragment(position)!!.shrinkView(dpToPx(260))
                    }
                }
            } else {

                // While the pager is settling, only the target index is updated and no page is
                // resized.
                if (positionOffset > 0.5) {
                    val index = position + 1

                    //the target screen is this one, exit early
                    if (index == mNextSelectedScreen) {
                        return
                    }

                    mNextSelectedScreen = index

                } else {
                    //the target screen is this one, exit early
                    if (position == mNextSelectedScreen) {
                        return
                    }

                    mNextSelectedScreen = position
                }
            }
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    // Returns the page with the given section number, or the last page found when none matches
    fun getBracketsFragment(position: Int): TournamentFragment? {
        // The scan follows childFragmentManager order and stops at the first TournamentFragment
        // whose sectionNumber equals position. While paused it returns null without scanning, and
        // it also returns null when no TournamentFragment is attached.
        var scrollWithIndex: TournamentFragment? = null
        if (!isPause) {
            for (fragment in childFragmentManager.fragments) {
                if (fragment is TournamentFragment) {
                    scrollWithIndex = fragment
                    if (fragment.sectionNumber == position) {
                        break
                    }
                }
            }
        }
        return scrollWithIndex
    }

    companion object {
        /**
         * Stores both values under the ARG_PARAM keys so that onCreate can restore them.
         */
        @JvmStatic
        fun newInstance(groupId: String, groupName: String) =
            CrucesFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM_GROUP_ID, groupId)
                    putString(ARG_PARAM_GROUP_NAME, groupName)
                }
            }
    }
}

// Views of fragment_cruces looked up by id.
private val View.pagerCruces get() = findViewById<ViewPager>(R.id.pagerCruces)
/**
 * Each access runs findViewById again on the receiver view, so repeated requireView() lookups
 * search the tree every time.
 */
private val View.emptyStateContainerView get() = findViewById<View>(R.id.emptyStateContainerView)
private val View.emptyStateImageView get() = findViewById<android.widget.ImageView>(R.id.emptyStateImageView)
private val View.emptyStateTitleView get() = findViewById<android.widget.TextView>(R.id.emptyStateTitleView)
private val View.emptyStateDescriptionView get() = findViewById<android.widget.TextView>(R.id.emptyStateDescriptionView)
private val View.emptyStateRetryCardView get() = findViewById<androidx.cardview.widget.CardView>(R.id.emptyStateRetryCardView)
private val View.emptyStateRetryTextView get() = findViewById<android.widget.TextView>(R.id.emptyStateRetryTextView)
