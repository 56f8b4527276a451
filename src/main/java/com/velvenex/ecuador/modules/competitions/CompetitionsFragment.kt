/*
 * Runs a competition group's screen: a match-day picker above a tab pager of results,
 * classification or knockout rounds, calendar, four stats pages and fair play. On each resume it
 * asks the view model for the group's information. The answer reaches
 * competitionInformationRetrieved, which shows the views, builds the pager and picker, and checks
 * whether a notification target must be opened. The refresh methods forward requests to the view
 * model, and each retrieved list is handed to the child page only if its tab is the current one.
 * The requesting* fields hold request state that the observer objects read back when answers
 * arrive.
 */
package com.velvenex.ecuador.modules.competitions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.entities.CompetitionInformationResponse
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Ronda
import com.velvenex.ecuador.entities.Sanction
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.competitions.calendar.CalendarFragment
import com.velvenex.ecuador.modules.competitions.classification.ClassificationFragment
import com.velvenex.ecuador.modules.competitions.cruces.CrucesFragment
import com.velvenex.ecuador.modules.competitions.fairplay.FairPlayFragment
import com.velvenex.ecuador.modules.competitions.results.MatchViewHolder
import com.velvenex.ecuador.modules.competitions.results.ResultsAdapter
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment
import com.velvenex.ecuador.modules.competitions.stats.StatsFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.HelpFragmentInterface
import com.velvenex.ecuador.modules.main.MainActivity
import com.velvenex.ecuador.modules.main.NotificationType
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

import java.util.HashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

const val TAG = "CompetitionsFragment"

/**
 * The host must implement CompetitionsFragmentInteractionListener. That same listener is then cast
 * to Activity, Context or MainActivity to reach the platform, so any work guarded by an as? cast
 * does nothing while listener is null.
 */
class CompetitionsFragment : BaseFragment(), HelpFragmentInterface {

    lateinit var viewModel: CompetitionsViewModel

    /**
     * These fields hold the state of the preview request started by matchSelected. WeatherObserver
     * reads the position, preview, match and match day back when the weather answer arrives.
     */
    internal var requestingPreviewMatchDay = 0
    /**
     * Only assigned in matchSelected, so reading it before any preview request throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var requestingPreviewMatchId: String
    internal var requestingPreview: MatchPreview? = null
    internal var requestingPreviewPosition = 0
    internal var requestingPreviewMatch: Match? = null
    /**
     * Match days forwarded to the child pages together with their data. Of these, only
     * requestingCalendarMatchDay is assigned in this class, in refreshCalendars.
     */
    internal var requestingClassificationMatchDay = 0
    internal var requestingCalendarMatchDay = 0
    internal var requestingScorersMatchDay = 0
    internal var requestingGoalkeepersMatchDay = 0
    internal var requestingAdmonitionsMatchDay = 0
    internal var requestingSanctionsMatchDay = 0
    private var notificationType: NotificationType? = null
    /**
     * Competition information can arrive more than once for the same view, so this flag stops a
     * second item-changed listener from being stacked on one picker.
     */
    private var pickerListenerAdded = false

    /**
     * Created once per fragment instance, each holding this fragment, and registered in
     * onActivityCreated.
     */
    private val competitionInformationObserver = CompetitionInformationObserver(this)
    private val resultsObserver = CompetitionsFragmentResultsObserver(this)
    private val crucesObserver = CrucesObserver(this)
    private val classificationObserver = ClassificationObserver(this)
    private val calendarObserver = CalendarObserver(this)
    private val scorersObserver = CompetitionsFragmentScorersObserver(this)
    private val goalkeepersObserver = GoalkeepersObserver(this)
    private val admonitionsObserver = AdmonitionsObserver(this)
    private val sanctionsObserver = CompetitionsFragmentSanctionsObserver(this)
    private val fairPlayObserver = FairPlayObserver(this)
    private val previewObserver = CompetitionsFragmentPreviewObserver(this)
    private val weatherObserver = WeatherObserver(this)

    /**
     * Zero-based picker position of the shown day, while currentMatchDay is the one-based day
     * number, e.g. index 4 with day 5. Without a server day, the index becomes 0 and the day also
     * becomes 0.
     */
    internal var currentMatchDayIndex = 0
    internal var currentMatchDay = 0

    /**
     * The target of an opening notification, read from the arguments. The match day is a one-based
     * number kept as text.
     */
    private var notificationMatchDay: String? = null
    private var notificationMatchId: String? = null
    internal var listener: CompetitionsFragmentInteractionListener? = null

    /**
     * Required ids, set in onCreate from the bundle built by newInstance.
     */
    lateinit var competitionId: String
    lateinit var phaseId: String
    lateinit var groupId: String

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is CompetitionsFragmentInteractionListener) {
            listener = context
        } else {
            // Thrown at attach time, so a wrong host fails before any view exists.
            throw RuntimeException("$context must implement CompetitionsFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so that callbacks arriving after detach find a null listener, and the as? guards
        // skip their work.
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ViewModelProviders.of(this) scopes the view model to this fragment, so it survives
        // configuration changes. All twelve LiveData streams are observed with the fragment as
        // lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(CompetitionsViewModel::class.java)
        viewModel.competitionInformationLiveData.observe(this, competitionInformationObserver)
        viewModel.resultsLiveData.observe(this, resultsObserver)
        viewModel.previewLiveData.observe(this, previewObserver)
        viewModel.weatherLiveData.observe(this, weatherObserver)
        viewModel.classificationLiveData.observe(this, classificationObserver)
        viewModel.calendarLiveData.observe(this, calendarObserver)
        viewModel.scorersLiveData.observe(this, scorersObserver)
        viewModel.goalkeepersLiveData.observe(this, goalkeepersObserver)
        viewModel.admonitionsLiveData.observe(this, admonitionsObserver)
        viewModel.sanctionsLiveData.observe(this, sanctionsObserver)
        viewModel.fairPlayLiveData.observe(this, fairPlayObserver)
        viewModel.cruceLiveData.observe(this, crucesObserver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no arguments the three ids stay uninitialised, which is why newInstance always
        // supplies a bundle. A missing id throws IllegalArgumentException here rather than later.
        arguments?.let { bundle ->
            groupId = bundle.getString("groupId") ?: throw IllegalArgumentException("CompetitionsFragment necesita un groupId válido!!!!")
            phaseId = bundle.getString("phaseId") ?: throw IllegalArgumentException("CompetitionsFragment necesita un phaseId válido!!!!")
            competitionId = bundle.getString("competitionId") ?: throw IllegalArgumentException("CompetitionsFragment necesita un competitionId válido!!!!")
            bundle.getString("matchDay")?.let { notificationMatchDay = it }
            bundle.getString("matchId")?.let { notificationMatchId = it }
            // Each present flag overwrites notificationType, so the last one in this order would
            // win. newInstance copies at most one flag.
            bundle.getString("shouldOpenPreview")?.let { notificationType = NotificationType.Preview }
            bundle.getString("shouldOpenRecord")?.let { notificationType = NotificationType.Record }
            bundle.getString("shouldOpenClassification")?.let { notificationType = NotificationType.Classification }
            bundle.getString("shouldOpenCalendar")?.let { notificationType = NotificationType.Calendar }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_competitions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view has a new picker with no listener yet, so the guard starts over.
        pickerListenerAdded = false

        initialSetUp()
    }

    private fun initialSetUp() {
        // Set nested scrollview
        ViewCompat.setNestedScrollingEnabled(view!!.findViewById<NestedScrollView>(R.id.competitionNestedScrollView), false)

        // While a notification target is pending, a loading alert stays up until isNotifying
        // finishes with it.
        if (notificationType != null) {
            (listener as? Activity)?.let { activity ->
                DialogHelper.getInstance().showLoadingAlert(activity, null, true)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Requested on every resume, so returning to the screen reloads the group and rebuilds the
        // pager and picker when the answer arrives.
        viewModel.competitionInformation(groupId)
        // The name lookup runs in a coroutine on the main thread. The text is set only if the
        // layout has that view.
        GlobalScope.launch(Dispatchers.Main) {
            (listener as? Context)?.let { context ->
                view!!.findViewById<TextView>(R.id.competitionNameTextView)?.let { textView ->
                    textView.text = RestRepository.getInstance().fullName(context, competitionId, phaseId, groupId)
                }
            }
        }
    }

    /**
     * Sends a local broadcast tagged FragmentType.Competition, so receivers in this process can
     * track which screen is shown.
     */
    override fun notifyFragmentIndex() {
        Intent("broadCastFragmentIndexChange").let { intent ->
            intent.putExtra("type", FragmentType.Competition)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    /**
     * Asks for the help button to be shown. changeBackVisibility below asks for the back button to
     * be hidden, also through a local broadcast.
     */
    override fun changeHelpVisibility() {
        Intent("changeHelpVisibility").let { intent ->
            intent.putExtra("show", true)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    override fun changeBackVisibility() {
        Intent("changeBackVisibility").let { intent ->
            intent.putExtra("show", false)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    /**
     * Recolours the tabs, title, picker and triangle for the dark or light theme. lowView is only
     * changed in the light branch, so dark mode keeps its layout background.
     */
    override fun themeManagement() {
        (listener as? Context)?.let { context ->
            val whiteLight = ContextCompat.getColor(context, R.color.almostGray)
            val whiteDark = ContextCompat.getColor(context, R.color.almostBlack)
            view!!.let {
                if (ThemeHelper.isDark(context)) {
                    it.findViewById<TabLayout>(R.id.competitionTabLayout).setTabTextColors(whiteLight, Color.WHITE)
                    it.findViewById<TabLayout>(R.id.competitionTabLayout).setSelectedTabIndicatorColor(Color.WHITE)
                    it.findViewById<TextView>(R.id.competitionNameTextView).setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                    it.findViewById<TextView>(R.id.competitionNameTextView).setTextColor(whiteLight)
                    it.findViewById<DiscreteScrollView>(R.id.horizontalPicker).setBackgroundColor(whiteLight)
                    it.findViewById<View>(R.id.triangleView).setBackgroundResource(R.drawable.triangle)
                } else {
                    it.findViewById<View>(R.id.lowView).setBackgroundResource(R.drawable.match_day_selected_background_light)
                    it.findViewById<TabLayout>(R.id.competitionTabLayout).setTabTextColors(whiteDark, Color.BLACK)
                    it.findViewById<TabLayout>(R.id.competitionTabLayout).setSelectedTabIndicatorColor(Color.BLACK)
                    it.findViewById<TextView>(R.id.competitionNameTextView).setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryAlt))
                    it.findViewById<TextView>(R.id.competitionNameTextView).setTextColor(whiteDark)
                    it.findViewById<DiscreteScrollView>(R.id.horizontalPicker).setBackgroundColor(whiteDark)
                    it.findViewById<View>(R.id.triangleView).setBackgroundResource(R.drawable.triangle_light)
                }
            }
        }
    }

    /**
     * Runs a two-step tap-target tour: the current match-day cell, then the tabs.
     * continueOnCancel(true) keeps the sequence going when a target is cancelled.
     */
    override fun helpPressed() {
        (listener as? MainActivity)?.let { activity ->
            val orangeLight = ContextCompat.getColor(activity, R.color.federationColorLighter)
            val blackLight = ContextCompat.getColor(activity, R.color.almostBlack)
            val whiteLight = ContextCompat.getColor(activity, android.R.color.black)

            val sequence = TapTargetSequence(activity)
            // getViewHolder returns null when that cell is not laid out, for example when it is
            // scrolled away. The whole picker then becomes the target.
            val dot = (view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).getViewHolder(currentMatchDayIndex) as? MatchDayViewHolder)?.containerView ?: view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker)
            sequence.targets(
                TapTarget.forView(dot, activity.getString(R.string.home_help_9_title), activity.getString(R.string.home_help_9_description)).outerCircleColorInt(orangeLight).tintTarget(false).dimColorInt(blackLight).textColorInt(whiteLight).descriptionTextColorInt(blackLight),
                TapTarget.forView(view!!.findViewById<TabLayout>(R.id.competitionTabLayout), activity.getString(R.string.home_help_10_title), activity.getString(R.string.home_help_10_description)).dimColorInt(blackLight).outerCircleColorInt(orangeLight).tintTarget(false).textColorInt(whiteLight).descriptionTextColorInt(blackLight)
            ).listener(HelpSequenceListener(activity)).continueOnCancel(true).start()
        }
    }

    /*
     * Called with the competition information retrieved by the view model
     */
    internal fun competitionInformationRetrieved(competitionInformation: CompetitionInformationResponse?) {
        // Only runs while attached to an activity. With a null response the views still become
        // visible, but nothing is built.
        if (listener is Activity) {
            view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
            view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).visibility = View.VISIBLE

            competitionInformation?.let {
                initPagerAndTabLayout(it)
                // Example: currentMatchDay 5 gives index 4 and day 5. A null day gives index 0 and
                // day 0.
                currentMatchDayIndex = (it.currentMatchDay ?: 1) - 1
                currentMatchDay = it.currentMatchDay ?: 0
                initHorizontalPicker(it)
                // Sorted with the same comparator isNotifying uses, so list indices line up with
                // the results rows.
                isNotifying(it.matches?.sortedWith(MatchDateComparator()))
            }
        }

        (listener as? Activity)?.let { activity ->
            if (!activity.getPrefs().getBoolean("CompetitionFragmentHelpShowed", false)) {
                // The welcome alert appears on each information answer until the
                // CompetitionFragmentHelpShowed preference is true. Pressing OK starts the help
                // tour.
                DialogHelper.getInstance().showOKAlert(activity, R.string.comps_welcome_title, R.string.comps_welcome_description) {
                    helpPressed()
                }
            }
        }
    }

    // ------------------------------------- Initialisations -------------------------------------

    private fun initPagerAndTabLayout(competitionInformation: CompetitionInformationResponse) {
        // Dispatchers.Main queues the block instead of running it in place. The pager is therefore
        // built after this call returns, once initHorizontalPicker and isNotifying have already
        // run.
        GlobalScope.launch(Dispatchers.Main) {
            InitPagerAndTabLayout(competitionInformation)
        }
    }

    private fun initHorizontalPicker(info: CompetitionInformationResponse) {
        (listener as? Activity)?.let { activity ->
            val adapter = MatchDayAdapter(activity, info.matchDays ?: listOf(), currentMatchDayIndex) { index ->
                matchDaySelected(index)
            }

            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).setOrientation(DSVOrientation.HORIZONTAL)
            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).setSlideOnFling(true)
            // Fling sliding with its 1000 threshold, 150 ms item transitions, and a 0.7 minimum
            // scale for off-centre cells are reapplied on every call.
            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).setSlideOnFlingThreshold(1000)
            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).setItemTransitionTimeMillis(150)
            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).setItemTransformer(ScaleTransformer.Builder()
                    .setMinScale(0.7f)
                    .build())
            // The listener is attached once per view, but a new adapter is set on every call.
            if (!pickerListenerAdded) {
                pickerListenerAdded = true
                view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).addOnItemChangedListener(object : DiscreteScrollView.OnItemChangedListener<RecyclerView.ViewHolder> {
                    override fun onCurrentItemChanged(holder: RecyclerView.ViewHolder?, i: Int) {
                        // Outside the results tab, any settled item reloads that day's data for
                        // the current tab.
                        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem != RESULTS) {
                            matchDaySelected(i)
                        } else {
                            // On the results tab the current match day is already loaded
                            if (currentMatchDay != (i + 1)) {
                                // Example: with currentMatchDay 5, settling on index 4 is skipped,
                                // while index 3 loads day 4.
                                matchDaySelected(i)
                            }
                        }
                    }
                })
            }
            // The new adapter replaces the old cells. scrollToPosition then jumps to the current
            // day without animation, e.g. day 5 goes to position 4 and a null day to position 0.
            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter = adapter
            view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).scrollToPosition((info.currentMatchDay ?: 1) - 1)
        }
    }

    // Opens the match, tab or match day a notification points to
    private fun isNotifying(matches: List<Match>?) {
        // Does nothing without a pending notification. By the time the one-second delay ends, the
        // queued pager setup has had its turn on the main thread. The view check covers the
        // fragment losing its view in the meantime.
        if (notificationType != null) {
            GlobalScope.launch(Dispatchers.Main) {
                delay(1000)
                if (view == null) return@launch
                // A local copy, so the branches test one value even though notificationType is
                // reassigned inside them.
                val type = notificationType
                if (type == NotificationType.Preview || type == NotificationType.Record) {
                    // Searches only when the shown day is the notified one. For example, matchDay
                    // "3" needs currentMatchDayIndex 2, and a missing matchDay needs index 0.
                    if (currentMatchDayIndex == (notificationMatchDay?.toInt() ?: 1) - 1) {
                        var result = false
                        // Sorted by date so the index equals the row position used for scrolling.
                        matches?.sortedWith(MatchDateComparator())?.let { list ->
                            list.forEachIndexed { index, match ->
                                if (match.identifier == notificationMatchId) {
                                    // A match counts as found only while the pager is on results.
                                    // Otherwise the toast below reports it missing.
                                    if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == RESULTS) {
                                        // instantiateItem returns the page already created at that
                                        // position if one exists, so this reaches the live
                                        // ResultsFragment.
                                        val resultsFragment = view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem) as? ResultsFragment
                                        result = true
                                        resultsFragment?.resultsRecyclerView?.scrollToPosition(index)
                                        if (type == NotificationType.Preview) {
                                            // Preview opens through matchSelected. Record reuses
                                            // the adapter's recordSelection callback on the bound
                                            // holder, and nothing happens if the row has no holder
                                            // yet right after the scroll.
                                            matchSelected(match, index)
                                        } else {
                                            (resultsFragment?.resultsRecyclerView?.findViewHolderForAdapterPosition(index) as? MatchViewHolder)?.let { holder ->
                                                (resultsFragment?.resultsRecyclerView?.adapter as? ResultsAdapter)?.recordSelection?.invoke(holder, match)
                                            }
                                        }

                                        // Leaves the let block, which also ends the inline
                                        // forEachIndexed loop, so only the first match with that
                                        // identifier is handled.
                                        return@let
                                    }
                                }
                            }
                        }
                        // A missing match shows a toast first and then gets the same cleanup as a
                        // found one.
                        if (!result) {
                            Toast.makeText(activity, R.string.match_not_found, Toast.LENGTH_LONG).show()
                            notificationType = null
                            (listener as? Activity)?.let { activity ->
                                DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                            }
                        } else {
                            // notificationType is cleared here, after the match is found on the
                            // results page. The "not found", Classification and Calendar
                            // branches clear it as well.
                            notificationType = null
                            (listener as? Activity)?.let { activity ->
                                DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                            }
                        }
                    } else {
                        // On the wrong day, the picker scrolls to the notified day, e.g. "3" to
                        // index 2. Its item-changed listener calls matchDaySelected, which updates
                        // currentMatchDayIndex. A later isNotifying call, such as the one in
                        // resultsRetrieved, then runs the search. Until then notificationType
                        // stays set and the alert stays up.
                        view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).smoothScrollToPosition((notificationMatchDay?.toInt() ?: 1) - 1)
                    }
                } else if (type == NotificationType.Classification) {
                    // Switches the tab and ends the notification. This index also addresses the
                    // knockout page when isCruce is set, because both use position 1.
                    view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem = CLASSIFICATION
                    notificationType = null
                    (listener as? Activity)?.let { activity ->
                        DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                    }
                } else if (type == NotificationType.Calendar) {
                    view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem = CALENDAR
                    notificationType = null
                    (listener as? Activity)?.let { activity ->
                        DialogHelper.getInstance().showLoadingAlert(activity, null, false)
                    }
                }
            }
        }
    }

    // ------------------------------- Received for each tab ON OK -------------------------------
    private fun matchDaySelected(index: Int) {
        // Stored before the UI runnable runs, so any later isNotifying check sees the new index.
        currentMatchDayIndex = index

        (listener as? Activity)?.let { activity ->
            activity.runOnUiThread(MatchDaySelectedRunnable(activity, this, index))
        }
    }

    /**
     * Shows the pager and tabs, and updates the results page only if it is current. isNotifying
     * receives the unsorted list and sorts it itself.
     */
    internal fun resultsRetrieved(results: List<Match>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == RESULTS) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), RESULTS) as? ResultsFragment)?.updateMatches(results.sortedWith(MatchDateComparator()), groupId, currentMatchDay)
        }
        isNotifying(results)
    }

    /**
     * Position 1 holds a CrucesFragment only when isCruce is set. Otherwise the as? cast fails and
     * the page is left alone.
     */
    internal fun crucesRetrieved(results: List<Ronda>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == CRUCES) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), CRUCES) as? CrucesFragment)?.updateMatches(results, groupId)
        }
    }

    /**
     * Because CLASSIFICATION equals CRUCES, the cast decides which of the two retrieval methods
     * updates the page.
     */
    internal fun classificationsRetrieved(results: List<Classification>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == CLASSIFICATION) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), CLASSIFICATION) as? ClassificationFragment)?.updateClassifications(results, groupId, requestingClassificationMatchDay)
        }
    }

    /**
     * Passes requestingCalendarMatchDay, because the calendar request itself carries no match day.
     */
    internal fun calendarRetrieved(calendars: List<List<CalendarItem>>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == CALENDAR) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), CALENDAR) as? CalendarFragment)?.updateCalendars(calendars, groupId, requestingCalendarMatchDay)
        }
    }

    /**
     * The four stats tabs each hold a StatsFragment. The tab-index check decides which of its
     * update methods receives the data.
     */
    internal fun scorersRetrieved(scorers: List<Scorer>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == SCORERS) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), SCORERS) as? StatsFragment)?.updateScorers(scorers, groupId, requestingScorersMatchDay)
        }
    }

    internal fun goalkeepersRetrieved(goalkeepers: List<Goalkeeper>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == GOALKEEPERS) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), GOALKEEPERS) as? StatsFragment)?.updateGoalkeepers(goalkeepers, groupId, requestingGoalkeepersMatchDay)
        }
    }

    internal fun admonitionsRetrieved(admonitions: List<Admonition>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == ADMONITIONS) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), ADMONITIONS) as? StatsFragment)?.updateAdmonitions(admonitions, groupId, requestingAdmonitionsMatchDay)
        }
    }

    internal fun sanctionsRetrieved(sanctions: List<Sanction>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == SANCTIONS) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), SANCTIONS) as? StatsFragment)?.updateSanctions(sanctions, groupId,requestingSanctionsMatchDay)
        }
    }

    /**
     * Fair play data is sent without any match day.
     */
    internal fun fairPlayRetrieved(fairPlayTeams: List<FairPlayTeam>) {
        view!!.findViewById<ViewPager>(R.id.competitionViewPager).visibility = View.VISIBLE
        view!!.findViewById<TabLayout>(R.id.competitionTabLayout).visibility = View.VISIBLE
        if (view!!.findViewById<ViewPager>(R.id.competitionViewPager).currentItem == FAIR_PLAY) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager), FAIR_PLAY) as? FairPlayFragment)?.updateFairPlay(fairPlayTeams, groupId)
        }
    }

    // ------------------------------------- OTHER BUSINESS --------------------------------------

    fun matchSelected(match: Match, position: Int) {
        // A preview already on the match is shown at once with its stored weather. Otherwise it
        // has to be fetched, which needs an identifier; without one, only a toast appears.
        if (match.preview != null) {
            (view!!.findViewById<ViewPager>(R.id.competitionViewPager).adapter?.instantiateItem(view!!.findViewById<ViewPager>(R.id.competitionViewPager)!!, RESULTS) as? ResultsFragment)?.previewOK(position, match.preview!!, match.weatherDescription, match.weatherIcon)
        } else if (match.identifier != null) {
            requestingPreviewMatch = match
            // The picker's selectedItem is zero-based, so 2 becomes match day 3. Without a
            // MatchDayAdapter this gives 0.
            requestingPreviewMatchDay = ((view!!.findViewById<DiscreteScrollView>(R.id.horizontalPicker).adapter as? MatchDayAdapter)?.selectedItem ?: -1) + 1
            requestingPreviewMatchId = match.identifier
            requestingPreviewPosition = position
            // The requesting* fields are written before the request, so the observers can map the
            // answer back to this row.
            viewModel.preview(groupId, requestingPreviewMatchDay, requestingPreviewMatchId)
        } else {
            (listener as? Activity)?.let { activity ->
                Toast.makeText(activity, activity.getString(R.string.preview_not_available_still), Toast.LENGTH_LONG).show()
            }
        }
    }

    // ------------------------------------- LISTENER --------------------------------------------

    interface CompetitionsFragmentInteractionListener

    // ---------------------- [ Helpers ]Conseguir nuevos datos

    fun refreshMatches(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        // shouldClearPreviousData is passed to the view model unchanged, and the results arrive on
        // resultsLiveData.
        viewModel.results(groupId, matchDay, shouldClearPreviousData)
    }

    fun refreshCruces(groupId: String, shouldClearPreviousData: Boolean = false) {
        viewModel.cruces(groupId, shouldClearPreviousData)
    }

    fun refreshClassifications(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        viewModel.classification(groupId, matchDay, shouldClearPreviousData)
    }

    fun refreshCalendars(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        // Set before the request, so the value is in place when calendarRetrieved forwards it.
        requestingCalendarMatchDay = matchDay
        viewModel.calendar(groupId, shouldClearPreviousData)
    }

    fun refreshScorers(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        viewModel.scorers(groupId, matchDay, shouldClearPreviousData)
    }

    fun refreshGoalkeepers(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        viewModel.goalkeepers(groupId, matchDay, shouldClearPreviousData)
    }

    fun refreshAdmonitions(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        viewModel.admonitions(groupId, matchDay, shouldClearPreviousData)
    }

    fun refreshSanctions(groupId: String, matchDay: Int, shouldClearPreviousData: Boolean = false) {
        viewModel.sanctions(groupId, matchDay, shouldClearPreviousData)
    }

    fun refreshFairPlay(groupId: String, shouldClearPreviousData: Boolean = false) {
        viewModel.fairPlay(groupId, shouldClearPreviousData)
    }

    companion object {
        @JvmStatic
        fun newInstance(map: HashMap<String, String>) = CompetitionsFragment().apply {
            arguments = Bundle().apply {
                putString("competitionId", map["competitionId"])
                putString("phaseId", map["phaseId"])
                putString("groupId", map["groupId"])
                // Side effect: when initial data is loaded, this sets the shared companion isCruce
                // from getTypeGruopById. Otherwise the previous value stays.
                map["groupId"]?.let {
                    RestRepository.getInstance().initialDataResponse?.let {
                        isCruce = it.getTypeGruopById(map["groupId"]!!)
                    }
                }
                // The infix and evaluates both sides. The target match is copied only when both
                // its id and its day are present.
                if (map.containsKey("matchId") and map.containsKey("matchDay")) {
                    putString("matchId", map["matchId"])
                    putString("matchDay", map["matchDay"])
                }
                // At most one open flag is copied, in priority order: record, preview,
                // classification, calendar.
                if (map.containsKey("shouldOpenRecord")) {
                    putString("shouldOpenRecord", map["shouldOpenRecord"])
                } else if (map.containsKey("shouldOpenPreview")) {
                    putString("shouldOpenPreview", map["shouldOpenPreview"])
                } else if (map.containsKey("shouldOpenClassification")) {
                    putString("shouldOpenClassification", map["shouldOpenClassification"])
                } else if (map.containsKey("shouldOpenCalendar")) {
                    putString("shouldOpenCalendar", map["shouldOpenCalendar"])
                }
            }
        }

        /**
         * Shared across all instances, so the last newInstance call for a group found in the
         * initial data decides its value.
         */
        var isCruce: Boolean = false
        /**
         * Pager positions matching CompetitionsFragmentAdapter.getItem. CRUCES and CLASSIFICATION
         * are both 1 because that page holds one or the other.
         */
        const val RESULTS = 0
        const val CRUCES = 1
        const val CLASSIFICATION = 1
        const val CALENDAR = 2
        const val SCORERS = 3
        const val GOALKEEPERS = 4
        const val ADMONITIONS = 5
        const val SANCTIONS = 6
        const val FAIR_PLAY = 7
    }
}
