/*
 * Shows one match passed in as an argument: a summary header with date, status, score, shields and
 * team names, and four switchable panels for the event list, line-ups, a goal evolution line chart
 * and a radar comparison chart. The record comes from MatchRecordViewModel. onResume requests it,
 * matchRecordObserver reacts to its LOADING, SUCCESS and ERROR states and fills the events list,
 * and manageContent rebuilds whichever panel is picked from viewModel.record. While the match
 * status is "en progreso", a Handler loop advances the progress bar every 100 ms and, every 300
 * ticks, drops the stored record and requests it again. The host must implement
 * MatchRecordFragmentInteractionListener; it receives player and official-record taps and supplies
 * the Context for resources.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.gc.materialdesign.views.ProgressBarIndeterminateDeterminate
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.RadarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.RadarData
import com.github.mikephil.charting.data.RadarDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.charts.RadarMarkerView
import com.velvenex.ecuador.custom.charts.RadarValueEntry
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchRecord
import com.velvenex.ecuador.entities.Player
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.helpers.StickHeaderItemDecoration
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.capitalizeEachWord
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.htmlFormatted
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.HelpFragmentInterface
import com.velvenex.ecuador.modules.main.MainActivity
import java.util.Arrays
import java.util.Locale

const val TAG = "MatchRecordFragment"

class MatchRecordFragment : BaseFragment(), HelpFragmentInterface {

    /**
     * Replaced each time the events panel is selected and on every successful load in finishUI,
     * which first reads the old one's current position.
     */
    private var matchRecordAdapter: MatchRecordAdapter? = null
    private var lineUpsAdapter: LineUpsAdapter? = null
    /**
     * Kept so the line-ups panel can remove the sticky-header decoration it added last time; each
     * selection builds a new one, and without the removal they would pile up on the same
     * RecyclerView.
     */
    private var decoration: RecyclerView.ItemDecoration? = null
    /**
     * The host activity, set in onAttach and cleared in onDetach. Most methods test `listener as?
     * Context` and skip their work when it is null; the broadcast methods cast it directly and so
     * must only run while attached.
     */
    private var listener: MatchRecordFragmentInteractionListener? = null
    /**
     * Read from the arguments in onCreate; null if the fragment was built without newInstance.
     */
    private var selectedMatch: Match? = null
    private var selectedContet: Int = 0
    private lateinit var viewModel: MatchRecordViewModel
    /**
     * Assigned in setUpViews; while it is null, starProgreso does nothing and the live tick stops
     * re-posting.
     */
    var progressBar: ProgressBarIndeterminateDeterminate?=null
    /**
     * True only when the match status is exactly "en progreso"; gates the whole refresh loop.
     */
    var isLive: Boolean = false
    /**
     * Tick counter for the live loop, running from 0 up to 300 and mirrored into
     * progressBar.progress.
     */
    private var progreso = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time, so later code can treat listener both as the interface and as a
        // Context.
        if (context !is MatchRecordFragmentInteractionListener) {
            throw RuntimeException("$context must implement MatchRecordFragmentInteractionListener")
        }
        listener = context
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered through it in this app's
     * process.
     */
    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", FragmentType.MatchRecord)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    /**
     * Recolors the summary header for the current theme: almostGray text with match_background
     * when dark, almostBlack text with match_background_light otherwise. Needs the view, since
     * requireView throws before onCreateView or after the view is destroyed.
     */
    override fun themeManagement() {
        if (listener as? Context != null) {

            val whiteColor = ContextCompat.getColor(listener as Context, R.color.almostGray)
            val blackColor = ContextCompat.getColor(listener as Context, R.color.almostBlack)

            if (ThemeHelper.isDark(listener as Context)) {
                requireView().findViewById<ConstraintLayout>(R.id.summaryContainerView).setBackgroundResource(R.drawable.match_background)
                requireView().findViewById<TextView>(R.id.dateTextView).setTextColor(whiteColor)
                var layout = requireView().findViewById<ImageView>(R.id.matchChronometerImageView)
                // The chronometer icon is tinted through its drawable, because it is an image
                // rather than text.
                DrawableCompat.setTint(layout.drawable, whiteColor)
                requireView().findViewById<TextView>(R.id.matchStatusTextView).setTextColor(whiteColor)
                requireView().findViewById<TextView>(R.id.resultsTextView).setTextColor(whiteColor)
                requireView().findViewById<TextView>(R.id.localTeamTextView).setTextColor(whiteColor)
                requireView().findViewById<TextView>(R.id.visitorTeamTextView).setTextColor(whiteColor)
                requireView().findViewById<LinearLayout>(R.id.optionsBackgroundView).setBackgroundResource(R.drawable.match_background)
            }
            else{

                requireView().findViewById<ConstraintLayout>(R.id.summaryContainerView).setBackgroundResource(R.drawable.match_background_light)
                requireView().findViewById<TextView>(R.id.dateTextView).setTextColor(blackColor)
                var layout = requireView().findViewById<ImageView>(R.id.matchChronometerImageView)
                DrawableCompat.setTint(layout.drawable, blackColor)
                requireView().findViewById<TextView>(R.id.matchStatusTextView).setTextColor(blackColor)
                requireView().findViewById<TextView>(R.id.resultsTextView).setTextColor(blackColor)
                requireView().findViewById<TextView>(R.id.localTeamTextView).setTextColor(blackColor)
                requireView().findViewById<TextView>(R.id.visitorTeamTextView).setTextColor(blackColor)
                requireView().findViewById<LinearLayout>(R.id.optionsBackgroundView).setBackgroundResource(R.drawable.match_background_light)
            }

        }
    }

    /**
     * These two methods only ever send show=true.
     */
    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onDetach() {
        // With listener null the live tick stops re-posting and the `as? Context` guards skip
        // their work.
        super.onDetach()
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same ViewModel and its record survive configuration
        // changes.
        viewModel = ViewModelProviders.of(this).get(MatchRecordViewModel::class.java)
        // Registered before onResume issues the first request, so the LOADING state reaches
        // matchRecordObserver. With the fragment as owner, delivery pauses while it is stopped and
        // the observer is removed when it is destroyed.
        viewModel.matchRecordLiveData.observe(this,matchRecordObserver)
    }

    /**
     * Runs only when the host is a MainActivity. It chains five highlights, one on each tab and
     * one on the record button, all with the same colors, and needs the view to exist.
     */
    override fun helpPressed() {
        var activity = listener as? MainActivity
        if (activity !=null) {

            val outerCircleColor: Int = ContextCompat.getColor(activity, R.color.federationColorLighter)
            val titleTextColor: Int = ContextCompat.getColor(activity, android.R.color.black)
            val descriptionTextColor: Int = ContextCompat.getColor(activity, R.color.almostBlack)
            val dimColor: Int = ContextCompat.getColor(activity, R.color.almostBlack)
            val tintTarget: Boolean = false

            // Matchrecord
            val targetView5 = TapTarget.forView(requireView().findViewById<TextView>(R.id.recordTextView), activity.getString(R.string.home_help_11_title), activity.getString(R.string.home_help_11_description))
                    .outerCircleColorInt(outerCircleColor)
                    .tintTarget(tintTarget)
                    .dimColorInt(dimColor)
                    .textColorInt(titleTextColor)
                    .descriptionTextColorInt(descriptionTextColor)
            // Lineups
            val targetView6 = TapTarget.forView(requireView().findViewById<TextView>(R.id.lineUpsTextView), activity.getString(R.string.home_help_12_title), activity.getString(R.string.home_help_12_description))
                    .outerCircleColorInt(outerCircleColor)
                    .tintTarget(tintTarget)
                    .dimColorInt(dimColor)
                    .textColorInt(titleTextColor)
                    .descriptionTextColorInt(descriptionTextColor)
            // Evolution
            val targetView7 = TapTarget.forView(requireView().findViewById<TextView>(R.id.evolutionTextView), activity.getString(R.string.home_help_13_title), activity.getString(R.string.home_help_13_description))
                    .outerCircleColorInt(outerCircleColor)
                    .tintTarget(tintTarget)
                    .dimColorInt(dimColor)
                    .textColorInt(titleTextColor)
                    .descriptionTextColorInt(descriptionTextColor)
            // radar
            val targetView8 = TapTarget.forView(requireView().findViewById<TextView>(R.id.radarTextView), activity.getString(R.string.home_help_14_title), activity.getString(R.string.home_help_14_description))
                    .outerCircleColorInt(outerCircleColor)
                    .tintTarget(tintTarget)
                    .dimColorInt(dimColor)
                    .textColorInt(titleTextColor)
                    .descriptionTextColorInt(descriptionTextColor)
            // record
            val targetView9 = TapTarget.forView(requireView().findViewById<FloatingActionButton>(R.id.recordFloatingButton), activity.getString(R.string.home_help_15_title), activity.getString(R.string.home_help_15_description))
                    .outerCircleColorInt(outerCircleColor)
                    .tintTarget(tintTarget)
                    .dimColorInt(dimColor)
                    .textColorInt(titleTextColor)
                    .descriptionTextColorInt(descriptionTextColor)

            // continueOnCancel(true) moves to the next target when one is dismissed instead of
            // ending the run.
            val sequence = TapTargetSequence(activity)
                    .targets(targetView5, targetView6, targetView7, targetView8, targetView9)
                    .listener(object : TapTargetSequence.Listener {
                        override fun onSequenceFinish() {
                            // Only the finish callback records that help was seen; shouldShowHelp
                            // reads this same key.
                            activity.getPrefs().edit().putBoolean("recordFragmentHelpShowed", true).apply()
                        }

                        override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                        }

                        override fun onSequenceCanceled(lastTarget: TapTarget?) {
                        }
                    })
                    .continueOnCancel(true)

            sequence.start()
        }
    }

    /**
     * playerPicked receives the tapped card's image and name views with the player, from both list
     * adapters; officialRecordPicked receives the match from the floating button.
     */
    interface MatchRecordFragmentInteractionListener {

        fun playerPicked(imageView: ImageView, textView: TextView, player: Player)

        fun officialRecordPicked(match: Match)
    }

    /**
     * Fixed team colors shared by the radar and line charts, so each team keeps its color across
     * panels.
     */
    private val localColor: Int = Color.rgb(103,110,129)
    private val visitorColor: Int = Color.rgb(121,162,175)
    /**
     * Assigned in initChart before setData uses it; running setData before initChart has assigned
     * it throws UninitializedPropertyAccessException.
     */
    private lateinit var tfLight: Typeface

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The key matches newInstance. Without it, selectedMatch stays null and onResume's
            // `!!` throws.
            selectedMatch = it.getParcelable("selectedMatch")
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_match_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Turns off nested scrolling for this NestedScrollView, so it takes no part in nested
        // scrolling with its ancestors.
        ViewCompat.setNestedScrollingEnabled(
                requireView().findViewById<NestedScrollView>(R.id.matchRecordNestedScrollView),
                false
        )

        setUpViews(view)

        setUpListeners()
    }

    private fun setUpViews(view: View) {

        progressBar = view.findViewById(R.id.progressBarMR)
        // progressBar is assigned first because setUpContents may start the live loop, which needs
        // it.
        setUpContents()
    }

    private fun setUpContents() {
        if (listener as? Context != null) {

            // Initial summary from selectedMatch; finishUI later overwrites status and score with
            // the loaded record's values.
            requireView().findViewById<TextView>(R.id.dateTextView).text = selectedMatch?.formattedDate() ?: ""
            requireView().findViewById<TextView>(R.id.matchStatusTextView).text = capitalizeEachWord(selectedMatch?.status ?: "")

            // Exact, case-sensitive comparison. A match that is not live removes any pending tick,
            // so a loop started earlier stops.
            if (selectedMatch?.status == "en progreso"){
                isLive = true
                starProgreso()
            } else{
                isLive = false
                handlerProgreso.removeCallbacks(runableProgreso)
            }

            // A result of "-1" on either side leaves the score empty; for example, local "2" with
            // visitor "-1" shows nothing.
            if (selectedMatch?.localResult != "-1") {
                if (selectedMatch?.visitorResult != "-1") {

                    // match_result receives the local result first, then the visitor result.
                    requireView().findViewById<TextView>(R.id.resultsTextView).text = String.format((listener as Context).getString(R.string.match_result), selectedMatch?.localResult ?: "", selectedMatch?.visitorResult ?: "")

                }else{
                    requireView().findViewById<TextView>(R.id.resultsTextView).text = ""
                }
            }else{
                requireView().findViewById<TextView>(R.id.resultsTextView).text = ""
            }

            val options = RequestOptions()
                    .error(R.drawable.default_team_circular)
                    .placeholder(R.drawable.default_team_circular)
                    .apply(RequestOptions.circleCropTransform())

            val localUrl = selectedMatch?.localShieldUrl ?: ""
            val visitorUrl = selectedMatch?.visitorShieldUrl ?: ""

            // A shield URL containing "sinescudo" skips loading it and shows the default shield
            // directly.
            if (!localUrl.contains("sinescudo")) {

                Glide.with(listener as Context).load(localUrl).apply(options).into(requireView().findViewById<ImageView>(R.id.localTeamImageView))
            }else{

                Glide.with(listener as Context).load(R.drawable.default_team_circular).into(requireView().findViewById<ImageView>(R.id.localTeamImageView))
            }

            if (!visitorUrl.contains("sinescudo")) {

                Glide.with(listener as Context).load(visitorUrl).apply(options).into(requireView().findViewById<ImageView>(R.id.visitorTeamImageView))
            }else{

                Glide.with(listener as Context).load(R.drawable.default_team_circular).into(requireView().findViewById<ImageView>(R.id.visitorTeamImageView))
            }

            requireView().findViewById<TextView>(R.id.localTeamTextView).text = selectedMatch?.localName() ?: ""
            requireView().findViewById<TextView>(R.id.visitorTeamTextView).text = selectedMatch?.visitorName() ?: ""

            // The tabs map to manageContent indices: 0 events, 1 line-ups, 2 evolution chart, 3
            // radar chart.
            requireView().findViewById<TextView>(R.id.recordTextView).setOnClickListener { manageContent(0) }

            requireView().findViewById<TextView>(R.id.lineUpsTextView).setOnClickListener { manageContent(1) }

            requireView().findViewById<TextView>(R.id.evolutionTextView).setOnClickListener { manageContent(2) ; manageContent(2)}

            requireView().findViewById<TextView>(R.id.radarTextView).setOnClickListener { manageContent(3) ; manageContent(3) }

        }
    }

    /**
     * When live, shows the bar with range 0..300 and starts ticking; otherwise hides the bar. Does
     * nothing while progressBar is null.
     */
    fun starProgreso(){
        progressBar?.let {
            if (isLive) {
                it.visibility = View.VISIBLE
                it.max = 300
                it.min = 0
                it.setBackgroundResource(R.color.colorPrimary)
                progresoBarra()
            }else{
                it.visibility = View.GONE
            }
        }
    }

    /**
     * Drives the live refresh. Below 300 it schedules the next tick in 100 ms; at 300 it resets,
     * reloads and starts over. That gives one reload about every 300 × 100 ms = 30 s, plus handler
     * delay.
     */
    private fun progresoBarra(){

        if (isLive) {

            if (progreso < 300) {
                // Removing first keeps at most one tick queued, even if starProgreso runs again,
                // e.g. when setUpContents runs for a recreated view.
                handlerProgreso.removeCallbacks(runableProgreso)
                handlerProgreso.postDelayed(runableProgreso, 100)
            }else{
                // The count restarts from zero and the next tick is posted after the reload.
                progreso = 0
                // Needs identifier and groupId on the selected match; a null in either throws
                // here, and a missing localTeamId is sent as "-1". The stored record is dropped so
                // the server's latest comes.
                RestRepository.getInstance().matchRecords.remove(selectedMatch?.identifier)
                viewModel.matchRecord(selectedMatch?.identifier!!, selectedMatch?.groupId!!, selectedMatch?.localTeamId ?: "-1")
                // progreso is 0 again, so this call takes the first branch and queues the next
                // tick.
                progresoBarra()
            }
        }

    }

    /**
     * Bound to the looper of the thread that builds the fragment, normally the main thread, so
     * ticks run there and may touch views.
     */
    private val handlerProgreso = Handler()
    private val runableProgreso = object: Runnable {
        override fun run() {
            // Ticks only while attached to an Activity, so after onDetach nothing re-posts. A null
            // progressBar also ends the chain, since progresoBarra is only called inside its let.
            if (listener is Activity){
                progreso += 1
                progressBar?.let {
                    it.progress = progreso
                    progresoBarra()
                }
            }

        }
    }


    private fun setUpListeners() {

        // Hands the current match to the host; selectedMatch must be set or `!!` throws.
        requireView().findViewById<FloatingActionButton>(R.id.recordFloatingButton).setOnClickListener { listener?.officialRecordPicked(selectedMatch!!) }
    }

    /**
     * Switches the lower panel. The chosen tab gets full white or black text and the others a
     * translucent color, the chosen panel becomes visible and the rest INVISIBLE, and its content
     * is rebuilt from viewModel.record. Any index other than 0, 1 or 2 lands in the radar branch.
     * Does nothing while detached.
     */
    internal fun manageContent(index: Int) {

        if (listener as? Context != null) {

            // Read on each call, so a theme change shows on the next tab selection.
            val isDark = ThemeHelper.isDark(listener as Context)

            selectedContet = index

            when (index) {

                0 -> {
                    requireView().findViewById<TextView>(R.id.recordTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) android.R.color.white else android.R.color.black,
                                    null
                            )

                    )
                    requireView().findViewById<TextView>(R.id.lineUpsTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )
                    requireView().findViewById<TextView>(R.id.evolutionTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )

                    requireView().findViewById<TextView>(R.id.radarTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )

                    (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).visibility = View.VISIBLE
                    (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.radarChartContainerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<View>(R.id.radarChartBackgroundView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.lineChartContainerView)).visibility = View.INVISIBLE

                    (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).layoutManager = LinearLayoutManager(listener as Context)
                    // The events list gets a fresh adapter and layout manager on each selection,
                    // built on viewModel.record.
                    matchRecordAdapter = MatchRecordAdapter(listener as Context, viewModel.record, requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)) { triple ->
                        listener?.playerPicked(triple.first, triple.second, triple.third)
                    }
                    (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).adapter = matchRecordAdapter

                }
                1 -> {
                    requireView().findViewById<TextView>(R.id.recordTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )
                    requireView().findViewById<TextView>(R.id.lineUpsTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) android.R.color.white else android.R.color.black,
                                    null
                            )
                    )
                    requireView().findViewById<TextView>(R.id.evolutionTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )

                    requireView().findViewById<TextView>(R.id.radarTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )

                    (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).visibility = View.VISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.radarChartContainerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<View>(R.id.radarChartBackgroundView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.lineChartContainerView)).visibility = View.INVISIBLE

                    // A new line-ups adapter on each selection, reading viewModel.record as it is
                    // at that moment; its player taps go to the host the same way as the events
                    // list's.
                    lineUpsAdapter = LineUpsAdapter(listener as Context, viewModel.record,requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)) { triple ->
                        listener?.playerPicked(triple.first, triple.second, triple.third)
                    }
                    (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).adapter = lineUpsAdapter
                    (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).layoutManager = LinearLayoutManager(listener as Context)

                    // Drops the decoration from the previous selection before attaching one bound
                    // to the new adapter.
                    decoration?.let { (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).removeItemDecoration(it) }
                    decoration = StickHeaderItemDecoration(lineUpsAdapter as StickHeaderItemDecoration.StickyHeaderInterface)
                    (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).addItemDecoration(decoration!!)
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.recordTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )
                    requireView().findViewById<TextView>(R.id.lineUpsTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )
                    requireView().findViewById<TextView>(R.id.evolutionTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) android.R.color.white else android.R.color.black,
                                    null
                            )
                    )

                    requireView().findViewById<TextView>(R.id.radarTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )

                    (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.radarChartContainerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<View>(R.id.radarChartBackgroundView)).visibility = View.VISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.lineChartContainerView)).visibility = View.VISIBLE

                    // The chart is configured and filled after its container is made visible;
                    // radarChartBackgroundView stays visible behind both charts.
                    initEvolution()
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.recordTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )
                    requireView().findViewById<TextView>(R.id.lineUpsTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )
                    requireView().findViewById<TextView>(R.id.evolutionTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) R.color.almostGrayTrans else R.color.transAlmostBlack,
                                    null
                            )
                    )

                    requireView().findViewById<TextView>(R.id.radarTextView).setTextColor(
                            ResourcesCompat.getColor(
                                    (listener as Context?)!!.resources,
                                    if (isDark) android.R.color.white else android.R.color.black,
                                    null
                            )
                    )

                    (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RecyclerView>(R.id.lineUpsRecyclerView)).visibility = View.INVISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.radarChartContainerView)).visibility = View.VISIBLE
                    (requireView().findViewById<View>(R.id.radarChartBackgroundView)).visibility = View.VISIBLE
                    (requireView().findViewById<RelativeLayout>(R.id.lineChartContainerView)).visibility = View.INVISIBLE

                    // Also assigns tfLight before setData needs it.
                    initChart()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Requests the record on every resume, so returning to this screen reloads it; the states
        // arrive in matchRecordObserver.
        viewModel.matchRecord(selectedMatch!!.identifier!!,selectedMatch!!.groupId!!,selectedMatch!!.localTeamId ?: "-1")
    }

    private val matchRecordObserver = object : Observer<Resource<MatchRecord>> {

        override fun onChanged(resource: Resource<MatchRecord>?) {

            // A null resource throws here. LOADING shows the bar, SUCCESS hides it and rebuilds
            // the list, and ERROR goes straight to finishUI, which hides it.
            when (resource!!.status) {
                Resource.Status.LOADING -> {
                    // progressBarMR is the same view as progressBar, so load states and the live
                    // countdown share its visibility.
                    requireView().findViewById<ProgressBarIndeterminateDeterminate>(R.id.progressBarMR).visibility = View.VISIBLE
                    println("onChanged LOADING")
                }
                Resource.Status.SUCCESS -> {
                    requireView().findViewById<ProgressBarIndeterminateDeterminate>(R.id.progressBarMR).visibility = View.INVISIBLE

                    finishUI(resource)
                }
                Resource.Status.ERROR -> finishUI(resource)
            }

        }

        // Touches views through requireView, so it relies on LiveData delivering only while the
        // fragment is started and its view exists.
        fun finishUI(resource: Resource<MatchRecord>) {

            // The list is rebuilt only when the record has players. Otherwise,
            // ERROR included, only the progress bar is hidden.
            if (resource.data?.players?.isNotEmpty() == true) {

                // Runs on every successful load that has players, so until the help sequence has
                // finished, the welcome dialog returns with each reload, live reloads included.
                shouldShowHelp()

                // Position in the adapter about to be replaced, or -1 when there is none; it is
                // only logged.
                val currentItem = matchRecordAdapter?.getCurrentPosition() ?: -1
                println("finishUI currentItem = $currentItem")
                println("finishUI resource.data!!.goals!!.isNotEmpty()  = ${resource.data!!.goals!!.isNotEmpty()}")
                println("finishUI resource.data!!.substitutions!!.isNotEmpty() = ${resource.data!!.substitutions!!.isNotEmpty()}")
                println("finishUI resource.data!!.amonestations!!.isNotEmpty() = ${resource.data!!.amonestations!!.isNotEmpty()}")
                // Three sections in a fixed order: goals, substitutions, cautions. An empty list
                // switches its section to the matching NO_ type but is still passed on. goals,
                // substitutions and amonestations must all be non-null, since each is read with
                // `!!`.
                val recordList = Arrays.asList(
                        EventDescription(
                                if (resource.data!!.goals!!.isNotEmpty()) eventTypes.GOALS else eventTypes.NO_GOALS,
                                BuildConfig.APPLICATION_ID + ".png.roundedImagesProvider.gol",
                                resource.data!!.goals!!
                        ),
                        EventDescription(
                                if (resource.data!!.substitutions!!.isNotEmpty()) eventTypes.SUBSTITUTIONS else eventTypes.NO_SUBSTITUTIONS,
                                BuildConfig.APPLICATION_ID + ".png.roundedImagesProvider.substitus",
                                resource.data!!.substitutions!!
                        ),
                        EventDescription(
                                if (resource.data!!.amonestations!!.isNotEmpty()) eventTypes.AMONESTATIONS else eventTypes.NO_AMONESTATIONS,
                                BuildConfig.APPLICATION_ID + ".png.roundedImagesProvider.tarjetas",
                                resource.data!!.amonestations!!
                        )
                )

                // A fresh adapter for each load; taps are forwarded to the host the same way as in
                // manageContent.
                matchRecordAdapter = MatchRecordAdapter(listener as Context, resource.data!!,requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)) { triple ->
                    listener?.playerPicked(triple.first, triple.second, triple.third)
                }

                val linearLayoutManager = LinearLayoutManager(listener as Context)

                // Standings positions come from selectedMatch, not from the loaded record; missing
                // ones become empty strings.
                resource.data?.localPosition = selectedMatch?.localPosition ?: ""
                resource.data?.visitorPosition = selectedMatch?.visitorPosition ?: ""

                // Status and score now come from the loaded record, replacing what setUpContents
                // showed from selectedMatch.
                requireView().findViewById<TextView>(R.id.matchStatusTextView).text = capitalizeEachWord(resource.data?.gameStatus ?: "")
                requireView().findViewById<TextView>(R.id.resultsTextView).text = String.format((listener as Context).getString(R.string.match_result), resource.data?.localResult ?: "", resource.data?.visitorResult ?: "")

                (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).layoutManager = linearLayoutManager

                (requireView().findViewById<RecyclerView>(R.id.eventsRecyclerView)).adapter = matchRecordAdapter
                // The sections are added only after the adapter is attached to the RecyclerView.
                matchRecordAdapter?.addAll(recordList)
            }

            // Reached on every path, so ERROR results and records without players still end with
            // the bar hidden.
            requireView().findViewById<ProgressBarIndeterminateDeterminate>(R.id.progressBarMR).visibility = View.INVISIBLE
        }
    }

    /**
     * Offers the welcome dialog until "recordFragmentHelpShowed" is set, and its OK callback
     * starts helpPressed. Needs an Activity host.
     */
    internal fun shouldShowHelp() {
        val activity: Activity? = listener as? Activity

        if (activity != null) {
            val preferences = activity.getPrefs()
            if (!preferences.getBoolean("recordFragmentHelpShowed", false)) {
                DialogHelper.getInstance().showOKAlert(activity, R.string.record_welcome_title, R.string.record_welcome_description) { helpPressed() }
            }
        }
    }

    /**
     * Sets up the radar chart: inner and outer web lines in almostGray, a RadarMarkerView as
     * marker, five axes of data from setData, a 0..80 scale without labels, and a centered legend
     * on top. Each call rebuilds the data and restarts the animation.
     */
    private fun initChart() {
        if (listener as? Context != null) {

            // Loads the font named by default_font from assets on every call.
            tfLight = Typeface.createFromAsset((listener as Context).assets, (listener as Context).getString(R.string.default_font))

            val almostGray = ResourcesCompat.getColor(
                    (listener as Context?)!!.resources,
                    R.color.almostGray,
                    null
            )
            val almostBlack = ResourcesCompat.getColor(
                    (listener as Context?)!!.resources,
                    R.color.almostBlack,
                    null
            )

            val chart = requireView().findViewById<RadarChart>(R.id.radarChart)
            chart.description.isEnabled = false
            chart.webLineWidth = 1f
            chart.webColor = almostGray
            chart.webLineWidthInner = 1f
            chart.webColorInner = almostGray
            chart.webAlpha = 100

            val mv = RadarMarkerView(listener as Context, R.layout.radar_markerview)
            mv.chartView = chart // For bounds control
            chart.marker = mv // Set the marker to the chart


            // Rebuilds both team data sets from viewModel.record each time the panel is shown.
            setData()

            // Both axes animate over 750 ms.
            chart.animateXY(
                    750, 750,
                    Easing.EaseInOutQuad
            )

            val xAxis = chart.xAxis
            xAxis.typeface = tfLight
            xAxis.textSize = 12f
            xAxis.yOffset = 0f
            xAxis.xOffset = 0f
            xAxis.valueFormatter = XAxisValueFormatter((listener as Context))
            xAxis.textColor = if (ThemeHelper.isDark((listener as Context))) almostGray else almostBlack

            val yAxis = chart.yAxis
            yAxis.typeface = tfLight
            yAxis.setLabelCount(5, false)
            yAxis.textSize = 9f
            // The 0..80 range matches the 80 cap in setData, so a capped share reaches the outer
            // web and the 20 used for empty totals sits at a quarter of the radius.
            yAxis.axisMinimum = 0f
            yAxis.axisMaximum = 80f
            yAxis.setDrawLabels(false)

            val l = chart.legend
            l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
            l.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            l.orientation = Legend.LegendOrientation.HORIZONTAL
            l.setDrawInside(false)
            l.typeface = tfLight
            l.xEntrySpace = 7f
            l.yEntrySpace = 5f
            l.textColor = if (ThemeHelper.isDark((listener as Context))) almostGray else almostBlack
        }
    }

    /**
     * Builds one entry per team for each of five metrics, in this order: goals, yellow cards,
     * substitutions, red cards, standings position. Each value is the team's share of the combined
     * count as a percentage, capped at 80, and markerValue keeps the raw count. With 3 local and 1
     * visitor goals the values are 75 and 25; with 4 to 0 they are 80, capped from 100, and 0. A
     * total of 0 gives both sides 20 and a markerValue of 0. Both lists must keep the same order,
     * since the chart pairs entries by index.
     */
    private fun setData() {

        val entries1 = ArrayList<RadarValueEntry>()
        val entries2 = ArrayList<RadarValueEntry>()


        var localGoals = 0
        var visitorGoals = 0

        if (viewModel.record.goals != null) {
            for (goal in viewModel.record.goals ?: listOf()) {
                // Any goal whose teamId isn't localTeamId, a null one included, counts for the
                // visitor.
                if (goal.teamId == selectedMatch?.localTeamId) {
                    localGoals += 1
                }else{
                    visitorGoals += 1
                }
            }
        }

        // Requiring at least one goal keeps the division below away from zero.
        if (localGoals+visitorGoals >= 1) {

            // For example, 2 local and 2 visitor goals give 50 and 50.
            val scaleLocalGoals =  Math.min(localGoals.toFloat() / (localGoals + visitorGoals).toFloat() * 100f, 80f)
            val calloutLocalGoals =  RadarValueEntry(scaleLocalGoals)
            calloutLocalGoals.markerValue = localGoals
            entries1.add(calloutLocalGoals)

            val scaleVisitGoals =  Math.min(visitorGoals.toFloat() / (localGoals + visitorGoals).toFloat() * 100f, 80f)
            val calloutVisitGoals =  RadarValueEntry(scaleVisitGoals)
            calloutVisitGoals.markerValue = visitorGoals
            entries2.add(calloutVisitGoals)

        }else{
            val scaleLocalGoals =  20f
            val calloutLocalGoals =  RadarValueEntry(scaleLocalGoals)
            calloutLocalGoals.markerValue = 0
            entries1.add(calloutLocalGoals)

            val scaleVisitGoals =  20f
            val calloutVisitGoals =  RadarValueEntry(scaleVisitGoals)
            calloutVisitGoals.markerValue = 0
            entries2.add(calloutVisitGoals)
        }

        var yellowCardsLocal = 0
        var yellowCardsVisitor = 0
        var redCardsLocal = 0
        var redCardsVisitor = 0

        // Cards are counted only when both the cautions list and the players list exist.
        if ((viewModel.record.amonestations != null) && viewModel.record.players != null) {
            for (amonestation in viewModel.record.amonestations ?: listOf()) {

                // Cards are told apart by their text: a type containing "tarj" and "amar" counts
                // as yellow, and one containing "tarj" and "roj" counts as red. Any other type
                // counts for neither, and the first branch wins if both match.
                val type = htmlFormatted(amonestation.type ?: "").lowercase(Locale.getDefault())
                // Players are matched by identifier; when several share it, the last one wins.
                val player = viewModel.record.players?.lastOrNull{it.identifier == amonestation.identifier}

                // Cards of a player that isn't in the list count for the visitor side
                if (player?.teamId == selectedMatch?.localTeamId) {

                    when {
                        (type.contains("tarj") && type.contains("amar")) -> {
                            yellowCardsLocal += 1
                        }
                        (type.contains("tarj") && type.contains("roj")) -> {
                            redCardsLocal += 1
                        }
                    }
                }else{

                    when {
                        (type.contains("tarj") && type.contains("amar")) -> {
                            yellowCardsVisitor += 1
                        }
                        (type.contains("tarj") && type.contains("roj")) -> {
                            redCardsVisitor += 1
                        }
                    }
                }
            }
        }

        if (yellowCardsLocal+yellowCardsVisitor >= 1) {

            val scaleLocalCards2 =  Math.min(yellowCardsLocal.toFloat() / (yellowCardsLocal + yellowCardsVisitor).toFloat() * 100f, 80f)
            val calloutYellowLocal =  RadarValueEntry(scaleLocalCards2)
            calloutYellowLocal.markerValue = yellowCardsLocal
            entries1.add(calloutYellowLocal)

            val scaleVisitCards2 =  Math.min(yellowCardsVisitor.toFloat() / (yellowCardsLocal + yellowCardsVisitor).toFloat() * 100f, 80f)
            val calloutYellowVisitor =  RadarValueEntry(scaleVisitCards2)
            calloutYellowVisitor.markerValue = yellowCardsVisitor
            entries2.add(calloutYellowVisitor)

        }else{
            val scaleLocalCards =  20f
            val calloutYellowLocal =  RadarValueEntry(scaleLocalCards)
            calloutYellowLocal.markerValue = 0
            entries1.add(calloutYellowLocal)

            val scaleVisitCards =  20f
            val calloutYellowVisitor =  RadarValueEntry(scaleVisitCards)
            calloutYellowVisitor.markerValue = 0
            entries2.add(calloutYellowVisitor)
        }

        var substitutionsLocal = 0
        var substitutionsVisitor = 0

        if ((viewModel.record.substitutions != null) && viewModel.record.players != null) {
            for (substitution in viewModel.record.substitutions ?: listOf()) {

                // A substitution is credited to the team of the player coming in; an unknown
                // player counts for the visitor.
                val player = viewModel.record.players?.lastOrNull{it.identifier == substitution.playerInIdentifier}

                if (player?.teamId == selectedMatch?.localTeamId) {
                    substitutionsLocal += 1
                }else{
                    substitutionsVisitor += 1
                }
            }
        }

        if (substitutionsLocal + substitutionsVisitor >= 1) {

            val scaleSubstitutionsLocal2 =  Math.min(substitutionsLocal.toFloat() / (substitutionsLocal + substitutionsVisitor).toFloat() * 100f, 80f)
            val calloutSubstitutionsLocal =  RadarValueEntry(scaleSubstitutionsLocal2)
            calloutSubstitutionsLocal.markerValue = substitutionsLocal
            entries1.add(calloutSubstitutionsLocal)

            val scaleSubstitutionsVisitor2 =  Math.min(substitutionsVisitor.toFloat() / (substitutionsLocal + substitutionsVisitor).toFloat() * 100f, 80f)
            val calloutSubstitutionsVisitor =  RadarValueEntry(scaleSubstitutionsVisitor2)
            calloutSubstitutionsVisitor.markerValue = substitutionsVisitor
            entries2.add(calloutSubstitutionsVisitor)

        }else{
            val scaleSubstitutionsLocal =  20f
            val calloutSubstitutionsLocal =  RadarValueEntry(scaleSubstitutionsLocal)
            calloutSubstitutionsLocal.markerValue = 0
            entries1.add(calloutSubstitutionsLocal)

            val scaleSubstitutionsVisitor =  20f
            val calloutSubstitutionsVisitor =  RadarValueEntry(scaleSubstitutionsVisitor)
            calloutSubstitutionsVisitor.markerValue = 0
            entries2.add(calloutSubstitutionsVisitor)
        }

        // Red cards go fourth, after substitutions, which keeps the axis order fixed for both
        // teams.
        if (redCardsLocal + redCardsVisitor >= 1) {

            val scaleLocalRedCards2 =  Math.min(redCardsLocal.toFloat() / (redCardsLocal + redCardsVisitor).toFloat() * 100f, 80f)
            val calloutRedLocal =  RadarValueEntry(scaleLocalRedCards2)
            calloutRedLocal.markerValue = redCardsLocal
            entries1.add(calloutRedLocal)

            val scaleVisitRedCards2 =  Math.min(redCardsVisitor.toFloat() / (redCardsLocal + redCardsVisitor).toFloat() * 100f, 80f)
            val calloutRedVisitor =  RadarValueEntry(scaleVisitRedCards2)
            calloutRedVisitor.markerValue = redCardsVisitor
            entries2.add(calloutRedVisitor)

        }else{
            val scaleLocalRedCards =  20f
            val calloutRedLocal =  RadarValueEntry(scaleLocalRedCards)
            calloutRedLocal.markerValue = 0
            entries1.add(calloutRedLocal)

            val scaleVisitRedCards =  20f
            val calloutRedVisitor =  RadarValueEntry(scaleVisitRedCards)
            calloutRedVisitor.markerValue = 0
            entries2.add(calloutRedVisitor)
        }

        // Standings positions are read as integers; null or empty gives 0, and any other value
        // must parse, or parseInt throws NumberFormatException.
        val localPos =  selectedMatch?.localPosition.let { if(it.isNullOrEmpty()) 0 else Integer.parseInt(it) }
        val visitPos =  selectedMatch?.visitorPosition.let { if(it.isNullOrEmpty()) 0 else Integer.parseInt(it) }

        // Same share formula: local 2 and visitor 6 give 25 and 75, so the higher position number
        // draws the larger area.
        if (localPos + visitPos >= 1) {

            val scaleLocalPos2 =  Math.min(localPos.toFloat() / (localPos + visitPos).toFloat() * 100f, 80f)
            val calloutLocalPos =  RadarValueEntry(scaleLocalPos2)
            calloutLocalPos.markerValue = localPos
            entries1.add(calloutLocalPos)

            val scaleVisitPos2 =  Math.min(visitPos.toFloat() / (localPos + visitPos).toFloat() * 100f, 80f)
            val calloutVisitPos =  RadarValueEntry(scaleVisitPos2)
            calloutVisitPos.markerValue = visitPos
            entries2.add(calloutVisitPos)

        }else{
            val scaleLocalPos =  20f
            val calloutLocalPos =  RadarValueEntry(scaleLocalPos)
            calloutLocalPos.markerValue = 0
            entries1.add(calloutLocalPos)

            val scaleVisitPos =  20f
            val calloutVisitPos =  RadarValueEntry(scaleVisitPos)
            calloutVisitPos.markerValue = 0
            entries2.add(calloutVisitPos)
        }

        // The local set is labeled with the local team's name. Both sets are filled at alpha 180
        // out of 255, so the overlap stays visible.
        val set1 = RadarDataSet(entries1, selectedMatch?.localName() ?: "")
        set1.color = localColor
        set1.fillColor = localColor
        set1.setDrawFilled(true)
        set1.fillAlpha = 180
        set1.lineWidth = 2f
        set1.isDrawHighlightCircleEnabled = true
        set1.setDrawHighlightIndicators(false)

        val set2 = RadarDataSet(entries2, selectedMatch?.visitorName() ?: "")
        set2.color = visitorColor
        set2.fillColor = visitorColor
        set2.setDrawFilled(true)
        set2.fillAlpha = 180
        set2.lineWidth = 2f
        set2.isDrawHighlightCircleEnabled = true
        set2.setDrawHighlightIndicators(false)

        val sets = ArrayList<RadarDataSet>()
        sets.add(set1)
        sets.add(set2)

        val data = RadarData(sets)
        data.setValueTypeface(tfLight)
        data.setValueTextSize(8f)
        // Point values aren't drawn on the web.
        data.setDrawValues(false)
        data.setValueTextColor(Color.WHITE)

        // Replacing the data and calling invalidate redraws the chart with the new sets.
        requireView().findViewById<RadarChart>(R.id.radarChart).data = data
        requireView().findViewById<RadarChart>(R.id.radarChart).invalidate()
    }

    /**
     * Sets up the evolution line chart: a tap listener that reports the score at the tapped
     * minute, styling for the current theme, and the cumulative goal lines from setLineData.
     */
    private fun initEvolution(){
        if (listener as? Context != null) {

            val almostGray = ResourcesCompat.getColor(
                    (listener as Context?)!!.resources,
                    R.color.almostGray,
                    null
            )
            val almostBlack = ResourcesCompat.getColor(
                    (listener as Context?)!!.resources,
                    R.color.almostBlack,
                    null
            )

            requireView().findViewById<LineChart>(R.id.lineChart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
                // Counts goals from minute 0 up to the tapped x, truncated, so a tap at 45.7
                // counts minutes 0 to 45, and shows the result in a long Toast.
                override fun onValueSelected(e: Entry?, h: Highlight?) {

                    // A tap may arrive after detach; the guard skips the Toast then.
                    if (listener as? Context != null) {

                        if (e != null) {

                            var locGoals = 0
                            var visGoals = 0

                            for (currentGoal in 0..e.x.toInt()) {

                                // The last goal listed for each minute is the one counted; goals
                                // matching neither team id add to neither count.
                                val goal = viewModel.record.goals?.lastOrNull { it.minute == currentGoal  }

                                if (goal != null) {

                                    when {
                                        (goal.teamId == selectedMatch?.localTeamId) -> {
                                            locGoals +=1
                                        }
                                        (goal.teamId == selectedMatch?.visitorTeamId) -> {
                                            visGoals +=1
                                        }
                                    }
                                }
                            }

                            // match_record_partial_result receives the minute, then local goals,
                            // then visitor goals.
                            Toast.makeText(listener as Context, String.format((listener as Context).getString(R.string.match_record_partial_result), e.x.toInt(), locGoals, visGoals), Toast.LENGTH_LONG).show()

                        }
                    }
                }

                override fun onNothingSelected() {

                }
            })

            var chart = requireView().findViewById<LineChart>(R.id.lineChart)
            chart.setDrawGridBackground(false)
            val description = chart.description
            description.isEnabled = false
            chart.setDrawBorders(false)

            // Only the right axis shows values, without its line or grid; the x axis sits inside
            // the bottom edge.
            chart.axisLeft.isEnabled = false
            chart.axisRight.setDrawAxisLine(false)
            chart.axisRight.setDrawGridLines(false)
            chart.xAxis.setDrawAxisLine(false)
            chart.xAxis.setDrawGridLines(false)
            chart.xAxis.textColor = if (ThemeHelper.isDark((listener as Context))) almostGray else almostBlack
            chart.axisRight.textColor = chart.xAxis.textColor
            chart.xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE
            // The x axis ends at minute 90 whatever minutesPlayed is.
            chart.xAxis.axisMaximum = 90F

            // enable touch gestures
            chart.setTouchEnabled(true)
            // enable scaling and dragging
            chart.isDragEnabled = true
            chart.setScaleEnabled(true)
            // force pinch zoom along both axis
            chart.setPinchZoom(true)

            val legend = chart.legend
            legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
            legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
            legend.orientation = Legend.LegendOrientation.VERTICAL
            legend.textColor = if (ThemeHelper.isDark((listener as Context))) almostGray else almostBlack
            // Sets the legend's needed height field directly and wraps long team names.
            legend.mNeededHeight = 100f
            legend.isWordWrapEnabled = true
            legend.setDrawInside(false)

            setLineData()
        }
    }

    /**
     * Builds two cumulative lines with one point per minute from 0 through minutesPlayed
     * inclusive, so 90 minutes give 91 points per team. Each point holds that team's goal total up
     * to and including that minute, so the lines step up at each goal.
     */
    private fun setLineData() {
        if (listener as? Context != null) {

            val dataSets = ArrayList<LineDataSet>()

            val entries1 = ArrayList<Entry>()
            val entries2 = ArrayList<Entry>()

            var localReval = 0
            var visitReval = 0

            for (currentGoal in 0 until viewModel.record.minutesPlayed+1) {

                // As in the tap listener, the last goal listed for a minute is the one read.
                val goal = viewModel.record.goals?.lastOrNull { it.minute == currentGoal  }

                // The first matching branch wins. A local player's own goal fails the two local
                // branches and the visitor branch, then hits the last one and counts for the
                // visitor. A visitor's own goal hits the second branch and counts for the local
                // team.
                if (goal != null) {

                    // Own goals ("propia") count for the opposite team
                    when {
                        ((goal.teamId == selectedMatch?.localTeamId) && (!(goal.comment ?: "").lowercase(Locale.getDefault()).contains("propia"))) -> {
                            localReval +=1
                        }
                        ((goal.teamId != selectedMatch?.localTeamId) && ((goal.comment ?: "").lowercase(Locale.getDefault()).contains("propia"))) -> {
                            localReval +=1
                        }
                        ((goal.teamId == selectedMatch?.visitorTeamId) && (!(goal.comment ?: "").lowercase(Locale.getDefault()).contains("propia"))) -> {
                            visitReval +=1
                        }
                        ((goal.teamId != selectedMatch?.visitorTeamId) && ((goal.comment ?: "").lowercase(Locale.getDefault()).contains("propia"))) -> {
                            visitReval +=1
                        }
                        else -> {

                        }
                    }
                }

                // A point is added every minute, goal or not, so both lines share the same x
                // values.
                entries1.add(Entry(currentGoal.toFloat(), localReval.toFloat()))
                entries2.add(Entry(currentGoal.toFloat(), visitReval.toFloat()))
            }

            // create a dataset and give it a type
            val set1 = LineDataSet(entries1, String.format((listener as Context).getString(R.string.team_evolution_result), selectedMatch?.localName() ?: ""))
            set1.lineWidth = 2.5f
            set1.setDrawValues(false)
            set1.setDrawCircles(false)
            set1.color = localColor

            // create a dataset and give it a type
            val set2 = LineDataSet(entries2, String.format((listener as Context).getString(R.string.team_evolution_result), selectedMatch?.visitorName() ?: ""))
            set2.lineWidth = 2.5f
            set2.setDrawValues(false)
            set2.setDrawCircles(false)
            set2.color = visitorColor

            // The visitor set goes first, so it leads both the data and the legend.
            dataSets.add(set2) // add the data sets
            dataSets.add(set1) // add the data sets


            // create a data object with the data sets
            val data = LineData(dataSets)

            // set data
            requireView().findViewById<LineChart>(R.id.lineChart).data = data
            requireView().findViewById<LineChart>(R.id.lineChart).invalidate()
        }
    }

    companion object {

        /**
         * Stores the match under the "selectedMatch" key that onCreate reads; building the
         * fragment another way leaves selectedMatch null.
         */
        @JvmStatic
        fun newInstance(match: Match) =
                MatchRecordFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable("selectedMatch", match)
                    }
                }
    }

}
