/*
 * Shows one team's screen inside the host activity's collapsing header, tab bar and a view pager.
 * onCreate reads the team map from the arguments, onActivityCreated ties the ViewModel's LiveData
 * streams to observer objects, onViewCreated builds the tabs and the seasons button, and onResume
 * asks the ViewModel for the team and loads its images. teamRetrieved then fills the pager, the
 * favourite star and the seasons list from a loaded Team. The host is kept in listener from
 * onAttach to onDetach, and each step casts it to Context, Activity or MainActivity before
 * touching activity views. matchSelected either hands a cached preview to the matches tab or
 * records the pending request in the requestingPreview fields and asks the ViewModel for one.
 */
package com.velvenex.ecuador.modules.team

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.flaviofaria.kenburnsview.KenBurnsView
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.MatchPreview
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.helpers.smallYears
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.HelpFragmentInterface
import com.velvenex.ecuador.modules.main.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Team screen fragment; onAttach rejects any host that does not implement
 * TeamFragmentInteractionListener, and the help tour comes from HelpFragmentInterface.
 */
class TeamFragment :
    BaseFragment(),
    HelpFragmentInterface

{
    // Assigned only in onActivityCreated; onResume and the unsubscribe path read it, so touching
    // it earlier throws UninitializedPropertyAccessException.
    lateinit var viewModel: TeamViewModel

    // Filled in onCreate from the "teamDetails" argument; only the keys "teamId", "teamName" and
    // "teamImage" are read, and a missing id becomes "" when the team is requested.
    lateinit var teamDetails: HashMap<String, String> // teamId, teamName, teamImage

    // The host activity, set in onAttach and nulled in onDetach; the safe casts elsewhere turn
    // into no-ops once it is null.
    var listener: TeamFragmentInteractionListener? = null

    // Holds the last Team given to teamRetrieved.
    private var team: Team? = null

    // Chooses which constraint layout the seasons button applies next: false applies the opened
    // layout and the up arrow, true the closed layout and the down arrow.
    private var isSeasonsOpened: Boolean = false // Determines initial state -- keep false
    // Set to true only after teamUnsubscribeSuccess has made the star's playback speed negative.
    var isAnimationReversed: Boolean = false

    // Stays null when the team has no seasons, because teamRetrieved creates it only for a
    // non-empty list.
    var seasonsAdapter : TeamPlayerSeasonsAdapter? = null

    // Passed to the seasons adapter; set in onCreate from the active season id, then the current
    // season's identifier, then "".
    internal lateinit var currentSeasonId : String

    // These fields hold the match whose preview is being fetched, so the reply can be matched to
    // the same row and match day.
    var requestingPreviewMatch : Match? = null
    var requestingPreviewMatchDay : Int = 0
    // lateinit and set only when a preview is requested, so reading it before the first request
    // throws.
    lateinit var requestingPreviewMatchId : String
    var requestingPreviewPosition : Int = 0
    var requestingPreview : MatchPreview? = null

    companion object {
        /**
         * Puts the map under "teamDetails", the key onCreate reads back; HashMap is Serializable,
         * so it fits in the Bundle.
         */
        fun newInstance(dictionary: HashMap<String, String>) = TeamFragment().apply {

            arguments = Bundle().apply {

                putSerializable("teamDetails", dictionary)

            }

        }
    }

    override fun onAttach(context: Context) {

        super.onAttach(context)

        // The host is required to implement the interface; any other context stops the attach with
        // a RuntimeException.
        if (context is TeamFragmentInteractionListener) {

            listener = context

        } else {

            throw RuntimeException(context.toString() + " must implement TeamFragmentInteractionListener")

        }

    }

    // Tells the host through a local broadcast that the visible screen is now FragmentType.Team.
    override fun notifyFragmentIndex() {

        val broadcastIntent = Intent("broadCastFragmentIndexChange")

        broadcastIntent.putExtra("type", FragmentType.Team)

        val activity = listener as Context

        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent)

    }

    // Colours the seasons label and button for the theme: dark mode gives almostGray text and icon
    // on lighterAlmostBlack, light mode gives almostBlack on darkerAlmostGray. It needs the view,
    // since requireView throws before onCreateView.
    override fun themeManagement() {

        (listener as? Context) ?.let {  ctx ->

            val lightBackgroundColor = ContextCompat.getColor(ctx, R.color.almostGray)

            val lightSecondaryBackgroundColor = ContextCompat.getColor(ctx, R.color.darkerAlmostGray)

            val darkBackgroundColor = ContextCompat.getColor(ctx, R.color.almostBlack)

            val darkSecondaryBackgroundColor = ContextCompat.getColor(ctx, R.color.lighterAlmostBlack)

            if (ThemeHelper.isDark(ctx)) {

                requireView().findViewById<TextView>(R.id.otherSeasonsTextView).setTextColor(lightBackgroundColor)

                var drawable = requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).drawable

                DrawableCompat.setTint(drawable, lightBackgroundColor)

                requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).backgroundTintList = ColorStateList.valueOf(darkSecondaryBackgroundColor )

            } else {

                requireView().findViewById<TextView>(R.id.otherSeasonsTextView).setTextColor(darkBackgroundColor)

                var drawable = requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).drawable

                DrawableCompat.setTint(drawable, darkBackgroundColor)

                requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).backgroundTintList = ColorStateList.valueOf(lightSecondaryBackgroundColor )

            }

        }

    }

    // Sends "changeHelpVisibility" with show=false over the local broadcast manager.
    override fun changeHelpVisibility() {

        val broadcastIntent = Intent("changeHelpVisibility")

        broadcastIntent.putExtra("show", false)

        val activity = listener as Context

        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent)

    }

    // Sends "changeBackVisibility" with show=true over the local broadcast manager.
    override fun changeBackVisibility() {

        val broadcastIntent = Intent("changeBackVisibility")

        broadcastIntent.putExtra("show", true)

        val activity = listener as Context

        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent)

    }

    // Each observer is built once per fragment with a reference to it, so every observe call
    // registers the same instance.
    private var teamObserver: Observer<Resource<Team>> = TeamObserver(this)

    private var subscribeToTeamObserver: Observer<Resource<SubscribeToEntityResponse>> = SubscribeToTeamObserver(this)

    private var unsubscribeToTeamObserver: Observer<Resource<SubscribeToEntityResponse>> = UnsubscribeToTeamObserver(this)

    private val previewObserver: Observer<Resource<MatchPreview>> = PreviewObserver(this)

    private val weatherObserver: Observer<Resource<Pair<String, Int>>> = WeatherObserver(this)

    // Clears the host so later callbacks do not reach a detached activity.
    override fun onDetach() {

        super.onDetach()

        listener = null

    }

    // The tab bar belongs to the activity, so this screen's tabs leave with its view.
    override fun onDestroyView() {

        (listener as? MainActivity)?.findViewById<TabLayout>(R.id.tabLayout)?.removeAllTabs()

        super.onDestroyView()

    }

    // The ViewModel is scoped to this fragment, and the streams are observed with the fragment as
    // owner, so they outlive view recreation; calling observe again with the same observer and
    // owner is accepted by LiveData without a duplicate.
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(TeamViewModel::class.java)

        viewModel.teamLiveData.observe(this, teamObserver)
        viewModel.subscribeToTeamLiveData.observe(this, subscribeToTeamObserver)
        viewModel.unsubscribeToTeamLiveData.observe(this, unsubscribeToTeamObserver)
        viewModel.previewLiveData.observe(this, previewObserver)
        viewModel.weatherLiveData.observe(this, weatherObserver)

    }

    // Throws IllegalArgumentException when the arguments or the map are missing, so the fragment
    // must be built through newInstance.
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        arguments?.let {

            (it.getSerializable("teamDetails") as? HashMap<String, String>) ?.let { details ->

                teamDetails = details

                // Example: with no active season id but a current season whose identifier is "12",
                // currentSeasonId becomes "12"; with neither it is "".
                currentSeasonId = RestRepository.getInstance().activeSeasonId() ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""

                val activity = listener as? MainActivity

                activity ?.let {  act ->

                    if (act.findViewById<TextView>(R.id.collapsingCenterTextView) != null) {

                        // Fills the header template with the team name and the season name
                        // shortened by smallYears; the null check skips it when the activity has
                        // no such view yet.
                        act.findViewById<TextView>(R.id.collapsingCenterTextView).text =
                            String.format(
                                getString(R.string.team_header),
                                teamDetails["teamName"],
                                smallYears(RestRepository.getInstance().activeSeason() ?: RestRepository.getInstance().currentSeason()?.name ?: "")
                            )

                    }

                }

            } ?:
            throw IllegalArgumentException("TeamFragment necesita details válido")

        } ?:
        throw IllegalArgumentException("TeamFragment necesita un stadiumId válido")

    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? {

        // Inflates without attaching; the fragment manager adds the view to the container.
        return inflater.inflate(R.layout.fragment_team, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Both setup steps call requireView, so they run here once the view exists, the tabs
        // before the button listener.
        initialSetup()

        setUpListeners()

    }

    // Runs a three-step tap-target tour over the favourite star, the tab bar and the seasons
    // button, in that order; continueOnCancel moves to the next target when one is dismissed, and
    // HelpPressedListener gets the sequence events.
    override fun helpPressed() {

        val act = listener as? MainActivity

        act?.let { activity ->

            val fedColorLighter = ContextCompat.getColor(activity, R.color.federationColorLighter)
            val almostBlackColor = ContextCompat.getColor(activity, R.color.almostBlack)
            val blackColor = ContextCompat.getColor(activity, android.R.color.black)

            TapTargetSequence(activity)
                .targets(
                    TapTarget.forView(
                        activity.findViewById(R.id.favouriteOrNotLottieAnimationView),
                        activity.getString(R.string.home_help_4_title),
                        activity.getString(R.string.home_help_4_description)
                    )
                        .outerCircleColorInt(fedColorLighter)
                        .dimColorInt(almostBlackColor)
                        .textColorInt(blackColor)
                        .descriptionTextColorInt(almostBlackColor),
                    TapTarget.forView(
                        activity.findViewById(R.id.tabLayout),
                        activity.getString(R.string.home_help_5_title),
                        activity.getString(R.string.home_help_5_description)
                    )
                        .dimColorInt(almostBlackColor)
                        .tintTarget(false)
                        .outerCircleColorInt(fedColorLighter)
                        .textColorInt(blackColor)
                        .descriptionTextColorInt(almostBlackColor),
                    TapTarget.forView(
                        requireView().findViewById(R.id.seasonsFloatingButton),
                        activity.getString(R.string.home_help_6_title),
                        activity.getString(R.string.home_help_6_description)
                    )
                        .dimColorInt(almostBlackColor)
                        .tintTarget(false)
                        .outerCircleColorInt(fedColorLighter)
                        .textColorInt(blackColor)
                        .descriptionTextColorInt(almostBlackColor)
                )
                .listener(HelpPressedListener(activity))
                .continueOnCancel(true)
                .start()

        }

    }

    // Rebuilds the shared tab bar for this screen: clears it, links it to the team pager and adds
    // five titled tabs.
    private fun initialSetup() {

        val act = listener as? MainActivity

        act?.let { activity ->

            activity.findViewById<TabLayout>(R.id.tabLayout).let { tabLayout ->

                tabLayout.removeAllTabs()

                // The tab bar is the activity's: the listeners a screen before left on it go.
                tabLayout.clearOnTabSelectedListeners()

                // The pager has no adapter yet at this point; teamRetrieved sets it once the team
                // arrives.
                tabLayout.setupWithViewPager(requireView().findViewById(R.id.teamViewPager))

                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.team_tab_1)))
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.team_tab_2)))
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.team_tab_3)))
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.team_tab_4)))
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.team_tab_5)))

                // Added after clearOnTabSelectedListeners, so this is the only selection listener
                // left on the bar.
                tabLayout.addOnTabSelectedListener(
                    TabSelectedListener(tabLayout, this)
                )

            }

        }

    }

    // The seasons button switches the container between the closed and opened layouts with a 350
    // ms ChangeBounds transition and an overshoot tension of 0.8.
    private fun setUpListeners() {

        requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).setOnClickListener(
            object : View.OnClickListener {

                override fun onClick(v: View) {

                    (listener as? Context) ?.let { ctx ->

                        val cs = ConstraintSet()
                        cs.clone(requireView().findViewById<ConstraintLayout>(R.id.teamContainerView))
                        var newCs = ConstraintSet()
                        // Picks the layout opposite to the current state: open goes to
                        // fragment_team_closed, closed goes to fragment_team_opened.
                        newCs.clone(ctx, if (isSeasonsOpened) R.layout.fragment_team_closed else R.layout.fragment_team_opened)
                        val changeBoundTransition = ChangeBounds()
                        changeBoundTransition.duration = 350
                        changeBoundTransition.interpolator = OvershootInterpolator(0.8f)
                        // The delayed transition has to start before applyTo, so the constraint
                        // change is animated rather than applied at once.
                        TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.teamContainerView), changeBoundTransition)
                        newCs.applyTo(requireView().findViewById<ConstraintLayout>(R.id.teamContainerView))

                        // The icon shows the next action: after opening it is the up arrow, after
                        // closing the down arrow.
                        if (isSeasonsOpened) {
                            requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).setImageResource(R.drawable.ic_arrow_down)
                        } else {
                            requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).setImageResource(R.drawable.ic_arrow_up)
                        }

                        // setImageResource puts a new drawable in place, dropping the tint from
                        // themeManagement, so the theme colour is set again here.
                        val tintColorId = if (ThemeHelper.isDark(ctx)) R.color.almostGray else R.color.almostBlack

                        var drawable = requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).drawable

                        DrawableCompat.setTint(drawable, ContextCompat.getColor(ctx, tintColorId))

                        // Flipped last, because the layout and the icon above both read the state
                        // from before the click.
                        isSeasonsOpened = !isSeasonsOpened // toggle isSeasonsOpened

                        requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).show()

                    }

                }

            }
        )

    }

    override fun onResume() {

        super.onResume()

        // The team is requested on every resume, so coming back to the screen reloads it through
        // the ViewModel.
        viewModel.team(teamDetails["teamId"] ?: "")

        val img = teamDetails["teamImage"]

        img ?. let { imageUrl ->

            val act = listener as? MainActivity

            act ?.let { activity ->

                val reqOpts = RequestOptions()
                    .error(R.drawable.default_team)
                    .placeholder(R.drawable.default_team)
                    .centerCrop()

                val reqOptsSmall = RequestOptions()
                    .error(R.drawable.default_team_circular)
                    .placeholder(R.drawable.default_team_circular)
                    .apply(RequestOptions.circleCropTransform())

                // Only values starting with "http", which covers https, are loaded from the
                // network; anything else gets the bundled default images.
                if (imageUrl.startsWith("http")) {

                    // The large header image is center-cropped, and the small one is
                    // circle-cropped; both show the default drawables while loading and on error.
                    Glide.with(this).load(imageUrl).apply(reqOpts).into(activity.findViewById<KenBurnsView>(R.id.kenBurgsToolbarView))

                    Glide.with(this).load(imageUrl).apply(reqOptsSmall).into(activity.findViewById<ImageView>(R.id.collapsingCenterImageView))

                } else {

                    Glide.with(this).load(R.drawable.default_team).apply(reqOpts).into(activity.findViewById<KenBurnsView>(R.id.kenBurgsToolbarView))

                    // Loaded without reqOptsSmall, so no circle crop is applied to the circular
                    // default.
                    Glide.with(this).load(R.drawable.default_team_circular).into(activity.findViewById<ImageView>(R.id.collapsingCenterImageView))

                }

            }

        }

        // Writes the header again on resume with the same template as onCreate, using the active
        // season at this moment.
        val activity = listener as? MainActivity

        activity ?.let { act ->

            act.findViewById<TextView>(R.id.collapsingCenterTextView).text =
                String.format(
                    getString(R.string.team_header),
                    teamDetails["teamName"],
                    smallYears(RestRepository.getInstance().activeSeason() ?: RestRepository.getInstance().currentSeason()?.name ?: "")
                )

        }

    }

    // Shows a loaded team: the pager adapter gets the team, the star gets its state and click
    // handler, and the seasons list appears only when there are seasons. It then offers the
    // welcome dialog.
    internal fun teamRetrieved(team: Team) {

        this.team = team

        val act = listener as? MainActivity

        act?.let { activity ->

            requireView().findViewById<ViewPager>(R.id.teamViewPager).adapter =
                TeamFragmentAdapter(activity, childFragmentManager, team)

            // Adds another page-change listener each time this runs.
            requireView().findViewById<ViewPager>(R.id.teamViewPager).addOnPageChangeListener(PageChangeListener())

            GlobalScope.launch(Dispatchers.Main) {

                // Team is faved? Subscribing saves it in the favourites' table, and a favourite
                // team's star shows its end frame; any other leaves the animation as it is.
                if (team.isFavourite()) {

                    activity.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView)
                        .progress = 1.0f

                }

            }

            // Favourite taps go to FavouriteClickListener, which gets this fragment and the
            // current team.
            activity.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView) .setOnClickListener(FavouriteClickListener(this, team))

            val seasons = team.seasons()

            // A null or empty season list hides the seasons button, and no adapter is made.
            if (!seasons.isNullOrEmpty()) {

                requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).show()

                // The seasons list scrolls horizontally; setHasFixedSize tells the RecyclerView
                // that content changes do not alter its own size.
                requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView).layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)

                requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView).setHasFixedSize(true)

                // The adapter gets currentSeasonId and a SeasonSelectedAction bound to this
                // fragment and team.
                seasonsAdapter = TeamPlayerSeasonsAdapter(
                    activity,
                    seasons,
                    currentSeasonId,
                    SeasonSelectedAction(activity, this, team)
                )

                requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView).adapter = seasonsAdapter

            } else {

                requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).hide()

            }

        }

        val activityAsActivity = listener as? Activity

        activityAsActivity ?.let { a ->

            if (!a.getPrefs().getBoolean("TeamFragmentHelpShowed", false))

                DialogHelper.getInstance().showOKAlert(a, R.string.team_welcome_title, R.string.team_welcome_description) {

                    helpPressed()

                }

        }

    }

    /**
     * The team left the favourites: its row leaves the favourites' table, the user is told, and
     * on OK the lists are refreshed and the star plays back to its empty state.
     */
    fun teamUnsubscribeSuccess(activity: Activity, resource: Resource<SubscribeToEntityResponse>) {

        GlobalScope.launch(Dispatchers.Main) {

            // teamToUnsubscribeId is converted with toLong, which throws NumberFormatException for
            // a non-numeric id.
            DatabaseRepository(activity).deleteTeam(viewModel.teamToUnsubscribeId.toLong())

            DialogHelper.getInstance().showOKAlert(activity, R.string.subscription_changed_title, R.string.unsubscribed_to_team, R.drawable.ic_favourite_team) {

                // Announces the change to the favourites table to local receivers of
                // "databaseItemsChanged".
                LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent("databaseItemsChanged"))

                // Speed 2f turned into -2f: the star plays backwards, and the next subscription
                // undoes the reversal once.
                isAnimationReversed = true

                // Setting a positive speed first means the reversal always lands on a negative
                // speed, even if an earlier unsubscribe already left it negative.
                activity.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).speed = 2f

                activity.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).reverseAnimationSpeed()

                activity.findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).playAnimation()

            }

        }

    }

    // Three cases: a preview already on the match goes straight to the matches tab, a match with
    // an identifier starts a fetch, and a match with neither shows a "not available" toast.
    fun matchSelected(match: Match, position: Int) {

        val matchPreview = match.preview

        if (matchPreview != null) {

            val previewAdapter = requireView().findViewById<ViewPager>(R.id.teamViewPager).adapter

            // Page index 2 is the third tab; the safe cast skips the update when that page is not
            // a TeamMatchesFragment.
            val matchesFragment = previewAdapter ?.
            instantiateItem(requireView().findViewById<ViewPager>(R.id.teamViewPager), 2) as? TeamMatchesFragment

            matchesFragment ?.
            previewOK(position, matchPreview, match.weatherDescription, match.weatherIcon)

        } else if (match.identifier != null) {

            requestingPreviewMatch = match
            // Example: a matchDay of "7" is stored as 7, and a missing one as 0.
            requestingPreviewMatchDay = match.matchDay?.toInt() ?: 0
            requestingPreviewMatchId = match.identifier!!
            requestingPreviewPosition = position

            // A missing groupId is sent as ""; the fetch uses the match day and id stored just
            // above.
            viewModel.preview(match.groupId ?: "", requestingPreviewMatchDay, requestingPreviewMatchId)

        } else {

            val activityAsActivity = listener as? Activity

            activityAsActivity ?.let { a ->

                Toast.makeText(a, a.getString(R.string.preview_not_available_still), Toast.LENGTH_LONG).show()

            }

        }

    }

    // Has no members; onAttach requires the host activity to implement it.
    interface TeamFragmentInteractionListener

}
