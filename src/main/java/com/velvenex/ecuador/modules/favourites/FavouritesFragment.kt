/*
 * Runs the favourites screen, which has three parts: a four-page pager of saved entities tied to
 * the activity's tab layout, a text search panel for adding teams, clubs or players, and a
 * cascading season, modality, competition, phase and group selector for subscribing to a
 * competition. Local broadcasts from the pages open a panel or ask for an unsubscribe. The
 * fragment also sends broadcasts telling the activity which screen is shown and whether a panel is
 * open. A choice in a selector item reaches a *Selected callback, which clears the levels below it
 * and then uses data from RestRepository or asks the view model. View model results come back
 * through the observer fields. Height changes of the selector items go through hideAll and
 * showOrHide animations.
 */
package com.velvenex.ecuador.modules.favourites

import android.animation.ValueAnimator
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemInterface
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemType
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.Modality
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.SearchClub
import com.velvenex.ecuador.entities.SearchPlayer
import com.velvenex.ecuador.entities.SearchTeam
import com.velvenex.ecuador.entities.Season
import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.hideKeyboard
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.showKeyboard
import com.velvenex.ecuador.helpers.toAppSettingsAction
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.HelpFragmentInterface
import com.velvenex.ecuador.modules.main.MainActivity
import com.velvenex.ecuador.modules.main.MainBaseActivity

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

const val TAG = "FavouritesFragment"

// The fragment_favourites views the screen reads (these stood as kotlinx synthetic accessors).
private val View.addNewEntityAuxTextView: TextView get() = findViewById(R.id.addNewEntityAuxTextView)
/**
 * Each of these getters calls findViewById on every access. So every requireView().x in the
 * fragment does a fresh lookup, and throws from requireView when the fragment has no view.
 */
private val View.closeCompetitionsView: View get() = findViewById(R.id.closeCompetitionsView)
private val View.closeSearchView: View get() = findViewById(R.id.closeSearchView)
private val View.competitionsContainerView: View get() = findViewById(R.id.competitionsContainerView)
private val View.favouriteModalitiesSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.favouriteModalitiesSelectorItem)
private val View.favouriteCompetitionsSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.favouriteCompetitionsSelectorItem)
private val View.favouritePhasesSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.favouritePhasesSelectorItem)
private val View.favouriteGroupsSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.favouriteGroupsSelectorItem)
private val View.favouritesViewPager: ViewPager get() = findViewById(R.id.favouritesViewPager)
private val View.searchCloseImageView: View get() = findViewById(R.id.searchCloseImageView)
private val View.searchContainerView: View get() = findViewById(R.id.searchContainerView)
private val View.searchEditText: EditText get() = findViewById(R.id.searchEditText)
private val View.searchImageView: View get() = findViewById(R.id.searchImageView)
private val View.searchRecyclerView: RecyclerView get() = findViewById(R.id.searchRecyclerView)
private val View.subscribeToCompetitionTextView: TextView get() = findViewById(R.id.subscribeToCompetitionTextView)

/**
 * Most methods reach the host through listener, cast to Context, Activity or MainActivity. The
 * safe casts silently skip work when the host is of another type, while the plain "as Context"
 * casts throw once onDetach has set listener to null.
 */
class FavouritesFragment : BaseFragment(), CompetitionSelectorItemInterface,
    MainBaseActivity.IOnBackPressed, HelpFragmentInterface {
    internal var listener: FavouritesFragmentInteractionListener? = null

    // Obtained in onActivityCreated through ViewModelProviders.of(this), so it is scoped to this
    // fragment and survives configuration changes along with it.
    internal lateinit var viewModel: FavouritesViewModel

    // The page to open first, read from the arguments in onCreate. initialSetup turns values of 4
    // or more into page 0.
    private var initialIndex = 0

    // Set by searching and read by search. Calling search before searching has ever run throws,
    // because this lateinit has no value yet.
    private lateinit var searchingType: SubscribableEntity

    private var seasons: List<Season>? = null
    private var modalities: List<Modality>? = null
    // Guards the one-time selector setup in initCompetitions. onDestroyView resets it, so the
    // selector items of the next view get set up again.
    private var competitionsAlreadyInit = false

    // Handles the "addNewFavouriteEntity" broadcast, whose extras must hold a SubscribableEntity
    // under "type". The panel for that kind opens only when the app's notifications are enabled
    // and the preferences already contain "PUSH_ID". Otherwise an alert offers to open the app's
    // settings.
    private val addNewFavouriteEntityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let { intent1 ->
                if (intent1.action != null && intent1.extras != null) {
                    val typeExtra = intent1.extras?.get("type")
                    if (typeExtra is SubscribableEntity) {
                        (listener as? Activity)?.let { context1 ->
                            if (NotificationManagerCompat.from(context1).areNotificationsEnabled() &&
                                context1.prefs.contains("PUSH_ID")) {
                                searching(typeExtra)
                            } else {
                                DialogHelper.instance.showTwoButtonsAlert(context1, R.string.ups,
                                    ErrorHelper.activateNotificationsError, R.drawable.ic_warning_circle,
                                    R.string.to_app_settings,
                                    context1.toAppSettingsAction(), R.string.cancel)
                            }
                        }
                    }
                }
            }
        }
    }

    // Handles "unsubscribeToEntity". Both "type" (a SubscribableEntity) and "entityId" must be
    // present, and entityId must be stored as a Long: an Int extra fails the safe cast and the
    // broadcast is ignored. The request goes to the view model method for that kind, and its
    // result arrives through the matching unsubscribe observer.
    private val unsubscribeToEntityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let { intent1 ->
                if (intent1.action != null && intent1.extras != null) {
                    (intent1.extras!!.get("type") as? SubscribableEntity)?.let { type ->
                        (intent1.extras!!.get("entityId") as? Long)?.let { entityId ->
                            when (type) {
                                SubscribableEntity.Team -> viewModel.unsubscribeToTeam(
                                    entityId
                                )
                                SubscribableEntity.Club -> viewModel.unsubscribeToClub(
                                    entityId
                                )
                                SubscribableEntity.Player -> viewModel.unsubscribeToPlayer(
                                    entityId
                                )
                                SubscribableEntity.Competition -> viewModel.unsubscribeToCompetition(
                                    entityId
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // Tells the activity through a local broadcast that the favourites screen is current. Like the
    // other broadcast senders, it casts listener to Context, so the fragment must be attached.
    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", FragmentType.Favourites)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    // A dark theme puts all four selector items in non-light mode and a light theme puts them in
    // light mode. Nothing happens when listener is not a Context.
    override fun themeManagement() {
        (listener as? Context)?.let { context ->
            if (ThemeHelper.isDark(context)) {
                requireView().favouriteModalitiesSelectorItem.setLightMode(false)
                requireView().favouriteCompetitionsSelectorItem.setLightMode(false)
                requireView().favouritePhasesSelectorItem.setLightMode(false)
                requireView().favouriteGroupsSelectorItem.setLightMode(false)
            } else {
                requireView().favouriteModalitiesSelectorItem.setLightMode(true)
                requireView().favouriteCompetitionsSelectorItem.setLightMode(true)
                requireView().favouritePhasesSelectorItem.setLightMode(true)
                requireView().favouriteGroupsSelectorItem.setLightMode(true)
            }
        }
    }

    // Asks the activity to show its help control. changeBackVisibility below asks it to hide the
    // back control. Both use local broadcasts with a "show" extra.
    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    // Rejects any host that does not implement FavouritesFragmentInteractionListener. From here
    // until onDetach, listener is therefore the host context.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FavouritesFragmentInteractionListener) {
            listener = context
        } else {
            throw  RuntimeException(context.toString() +
                    " must implement FavouritesFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // The observers are attached with the fragment as lifecycle owner. The observer objects are
    // property initializers built with the fragment itself, so they already exist when this runs.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this)[FavouritesViewModel::class.java]
        viewModel.competitionsLiveData.observe(this, competitionsObserver)
        viewModel.phasesLiveData.observe(this, phasesObserver)
        viewModel.groupsLiveData.observe(this, groupsObserver)
        viewModel.searchClubsLiveData.observe(this, searchClubsObserver)
        viewModel.searchTeamsLiveData.observe(this, searchTeamsObserver)
        viewModel.searchPlayersLiveData.observe(this, searchPlayersObserver)
        viewModel.subscribeToClubLiveData.observe(this, subscribeToClubObserver)
        viewModel.subscribeToTeamLiveData.observe(this, subscribeToTeamObserver)
        viewModel.subscribeToPlayerLiveData.observe(this, subscribeToPlayerObserver)
        viewModel.subscribeToCompetitionLiveData.observe(this, subscribeToCompetitionObserver)
        viewModel.unsubscribeToClubLiveData.observe(this, unsubscribeToClubObserver)
        viewModel.unsubscribeToTeamLiveData.observe(this, unsubscribeToTeamObserver)
        viewModel.unsubscribeToPlayerLiveData.observe(this, unsubscribeToPlayerObserver)
        viewModel.unsubscribeToCompetitionLiveData.observe(this, unsubscribeToCompetitionObserver)
    }

    // The welcome dialog appears on every creation while the "FavouritesFragmentHelpShowed"
    // preference is not true. Confirming it starts the help tour in helpPressed. listener is
    // already set here because onAttach runs before onCreate.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            initialIndex = it.getInt(ARG_INITIAL_FAVOURITE_INDEX)
        }
        (listener as? Activity)?.let { context ->
            if (!context.prefs.getBoolean("FavouritesFragmentHelpShowed", false)) {
                DialogHelper.instance.showOKAlert(context, R.string.favs_welcome_title,
                    R.string.favs_welcome_description) { helpPressed() }
            }
        }
    }

    // Builds a two-step tap-target tour: first the activity's tab layout, then the add-new view of
    // the page currently shown. The page fragment comes from the pager adapter's instantiateItem
    // for the current position. If the host is not MainActivity, or that page is not a
    // FavouriteEntityFragment, no tour runs. continueOnCancel(true) keeps the sequence going when
    // a target is dismissed.
    override fun helpPressed() {
        (listener as? MainActivity)?.let { activity ->
            val color = ContextCompat.getColor(activity, R.color.federationColorLighter)
            val almostBlackColor = ContextCompat.getColor(activity, R.color.almostBlack)
            val blackColor = ContextCompat.getColor(activity, android.R.color.black)
            requireView().favouritesViewPager
                .let { viewPager ->
                    (viewPager.adapter
                        ?.instantiateItem(viewPager, viewPager.currentItem) as? FavouriteEntityFragment)
                        ?.let { favouriteEntityFragment ->
                            TapTargetSequence(activity).targets(
                                TapTarget.forView(
                                    activity.findViewById<TabLayout>(R.id.tabLayout), activity.getString(R.string.home_help_7_title), activity.getString(R.string.home_help_7_description))
                                    .outerCircleColorInt(color)
                                    .tintTarget(false)
                                    .dimColorInt(almostBlackColor)
                                    .textColorInt(blackColor)
                                    .descriptionTextColorInt(almostBlackColor),
                                TapTarget.forView(
                                    favouriteEntityFragment.requireView().findViewById<TextView>(R.id.addNewEntityTextView), activity.getString(R.string.home_help_8_title), activity.getString(R.string.home_help_8_description))
                                    .dimColorInt(almostBlackColor)
                                    .tintTarget(false)
                                    .outerCircleColorInt(color)
                                    .textColorInt(blackColor)
                                    .descriptionTextColorInt(almostBlackColor)
                            )
                                .listener(TapTargetSequenceListener(activity, color, almostBlackColor, blackColor))
                                .continueOnCancel(true)
                                .start()
                        }
                }
        }
    }

    // Registers both receivers under their action names each time a view is created. onDestroyView
    // unregisters them, so broadcasts are handled only while a view exists.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        (listener as? Context)?.let { context ->
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(addNewFavouriteEntityReceiver,
                    IntentFilter("addNewFavouriteEntity"))
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(unsubscribeToEntityReceiver,
                    IntentFilter("unsubscribeToEntity"))
        }
        val view = inflater.inflate(R.layout.fragment_favourites, container, false)
        return view
    }

    // Undoes onCreateView and initialSetup. It removes the receivers, strips the tabs this
    // fragment put into the activity's tab layout, and clears competitionsAlreadyInit so the next
    // view repeats the selector setup. The null check skips the tab cleanup when the activity has
    // no tab layout.
    override fun onDestroyView() {
        (listener as? Context)?.let { context ->
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(addNewFavouriteEntityReceiver)
            LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(unsubscribeToEntityReceiver)
        }
        (listener as? MainActivity)?.let { context ->
            if (context.findViewById<TabLayout>(R.id.tabLayout) != null) {
                context.findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
            }
        }
        competitionsAlreadyInit = false
        super.onDestroyView()
    }

    // The order matters. initialSetup installs the pager adapter and the search list, and
    // setUpListeners wires the controls. initCompetitions then sets up the selector items and may
    // preselect the current season right away.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialSetup()
        setUpListeners()
        initCompetitions()
    }

    // Runs only when the host is MainActivity. The tab layout is emptied first so that tabs left
    // by another screen do not remain. It then gets four titles in the order teams, clubs,
    // players, competitions. An initialIndex of 5 opens page 0, while 2 opens the page under the
    // players tab.
    private fun initialSetup() {
        (listener as? MainActivity)?.let { activity ->
            activity.findViewById<TabLayout>(R.id.tabLayout).let { tabLayout ->
                tabLayout.removeAllTabs()
                tabLayout.setupWithViewPager(requireView().favouritesViewPager)
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favourite_title_teams)))
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favourite_title_clubs)))
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favourite_title_players)))
                tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.favourite_title_competitions)))
                tabLayout.addOnTabSelectedListener(FavouritesTabSelectedListener(tabLayout, activity, this))
                requireView().favouritesViewPager.adapter = FavouritesFragmentAdapter(
                    activity, childFragmentManager)
                requireView().favouritesViewPager
                    .setCurrentItem(if (initialIndex >= 4) 0 else initialIndex)
                requireView().searchEditText
                    .setTextColor(ContextCompat.getColor(activity, R.color.almostBlack))
                requireView().searchEditText
                    .setHintTextColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                requireView().searchEditText
                    .setOnEditorActionListener(FavouritesSearchEditorListener(activity, this))

                requireView().searchRecyclerView
                    .layoutManager = LinearLayoutManager(activity)
            }
        }
    }

    private fun setUpListeners() {
        // Closing the search hides the keyboard before the panel collapses.
        requireView().closeSearchView.setOnClickListener {
            requireView().searchEditText.let {
                hideKeyboard(it)
            }
            showSearching(false)
        }

        requireView().closeCompetitionsView.setOnClickListener {
            showSearching(false, true)
        }

        // Subscribing needs a season, competition, phase and group; the modality is not required.
        // If any of the four is missing, a toast asks for them to be chosen first.
        requireView().subscribeToCompetitionTextView.setOnClickListener {
            if (selectedSeason != null && selectedCompetition != null && selectedPhase != null &&
                selectedGroup != null) {
                sureToSubscribeToCompetition()
            } else {
                (listener as? Context)?.let { context ->
                    Toast.makeText(context, R.string.select_first_c_p_g, Toast.LENGTH_LONG).show()
                }
            }
        }

        requireView().searchImageView.setOnClickListener {
            val textToFind = requireView().searchEditText.text.toString()
            // A search needs at least three characters: "ab" shows a toast, while "abc" runs
            // search. After the request is sent, the field loses focus and the keyboard closes.
            if (textToFind.length >= 3) {
                requireView().searchEditText.clearFocus()
                search(textToFind)
                requireView().searchEditText.let {
                    hideKeyboard(it)
                }
            } else {
                Toast.makeText(activity, getString(R.string.not_enough_characters_to_search),
                    Toast.LENGTH_LONG).show()
            }
        }

        // Setting an empty text also fires onTextChanged with an empty sequence, which sets the
        // icon to INVISIBLE as well.
        requireView().searchCloseImageView.setOnClickListener {
            requireView().searchEditText.setText("")
            requireView().searchCloseImageView.visibility = View.INVISIBLE
        }

        requireView().searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // The clear icon is visible only while the field holds at least one character. A null
            // sequence counts as empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val show = s?.let { it.isNotEmpty() } ?: false
                requireView().searchCloseImageView.visibility = if (show) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    // Each observer receives the fragment so it can act on it when the view model publishes. All
    // of them are created during construction, before any lifecycle callback runs.
    private val competitionsObserver = CompetitionsObserver(this)

    private val phasesObserver = FavouritesPhasesObserver(this)

    private val groupsObserver = FavouritesGroupsObserver(this)

    private val searchTeamsObserver = SearchTeamsObserver(this)

    private val searchClubsObserver = SearchClubsObserver(this)

    private val searchPlayersObserver = SearchPlayersObserver(this)

    private val subscribeToTeamObserver = TeamSubscribeObserver(this)

    private val unsubscribeToTeamObserver = TeamUnsubscribeObserver(this)

    private val subscribeToClubObserver = SubscribeToClubObserver<Any>(this)

    private val unsubscribeToClubObserver = UnsubscribeToClubObserver(this)

    private val subscribeToPlayerObserver = PlayerSubscribeObserver(this)

    private val unsubscribeToPlayerObserver = PlayerUnsubscribeObserver(this)

    private val subscribeToCompetitionObserver = SubscribeToCompetitionObserver<Any>(this)

    private val unsubscribeToCompetitionObserver = CompetitionUnsubscribeObserver(this)

    // For teams, clubs or players, sets the search panel's colour, hint and heading before opening
    // it. A competition opens the selector panel instead and leaves the search panel untouched.
    // searchingType is stored first so that search knows which query to send.
    private fun searching(type: SubscribableEntity) {
        searchingType = type
        when (type) {
            SubscribableEntity.Team -> {
                requireView().searchImageView.setBackgroundColor(
                    ContextCompat.getColor(listener as Context, R.color.teams))
                requireView().searchEditText.hint = getString(R.string.add_team_hint)
                requireView().addNewEntityAuxTextView.text = getString(R.string.add_favourite_team)
                showSearching()
            }
            SubscribableEntity.Club -> {
                requireView().searchImageView.setBackgroundColor(
                    ContextCompat.getColor(listener as Context, R.color.clubs))
                requireView().searchEditText.hint = getString(R.string.add_club_hint)
                requireView().addNewEntityAuxTextView.text = getString(R.string.add_favourite_club)
                showSearching()
            }
            SubscribableEntity.Player -> {
                requireView().searchImageView.setBackgroundColor(
                    ContextCompat.getColor(listener as Context, R.color.players))
                requireView().searchEditText.hint = getString(R.string.add_player_hint)
                requireView().addNewEntityAuxTextView.text = getString(R.string.add_favourite_player)
                showSearching()
            }
            SubscribableEntity.Competition -> {
                showSearching(competitions = true)
            }
        }
    }

    // These flags mirror the last show value passed to showSearching for each panel. onBackPressed
    // reads the container visibility, not these flags.
    var isShowingSearchPanel = false
    var isShowingCompetitionsPanel = false

    // With competitions set, the selector panel is toggled and the toolbar collapses through
    // MainActivity.expandAppToolbar. Otherwise the search panel is toggled, and the app bar
    // collapses with animation while the panel shows. Panels become INVISIBLE rather than GONE, so
    // they keep their layout space. Opening the search clears the text and old results, then
    // focuses the field and shows the keyboard. Every call, for either panel, ends with a
    // "showingFavouritesSearch" broadcast carrying show.
    fun showSearching(show: Boolean = true, competitions: Boolean = false) {
        if (competitions) {
            (listener as? MainActivity)?.expandAppToolbar(show.not())
        } else {
            (listener as? MainActivity)?.findViewById<AppBarLayout>(R.id.appBarLayout)?.setExpanded(show.not(), true)
        }
        if (competitions) {
            isShowingCompetitionsPanel = show
            requireView().competitionsContainerView.visibility = if (show) View.VISIBLE else View.INVISIBLE
            requireView().favouriteModalitiesSelectorItem.syncState()
            requireView().favouriteCompetitionsSelectorItem.syncState()
            requireView().favouritePhasesSelectorItem.syncState()
            requireView().favouriteGroupsSelectorItem.syncState()
        } else {
            isShowingSearchPanel = show
            requireView().searchContainerView.visibility = if (show) View.VISIBLE else View.INVISIBLE
            if (show) {
                requireView().searchEditText.setText("")
                requireView().searchEditText.requestFocus()
                requireView().searchEditText.let {
                    showKeyboard(it)
                }
                (requireView().searchRecyclerView.adapter as? SearchFavouritesAdapter)?.clearEntities()
            }
        }
        val intent = Intent("showingFavouritesSearch")
        intent.putExtra("show", show)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    // Team, club and player searches go to the view model. A competition type sends nothing.
    fun search(textToFind: String) {
        when(searchingType) {
            SubscribableEntity.Team-> viewModel.searchTeams(textToFind)
            SubscribableEntity.Club-> viewModel.searchClubs(textToFind)
            SubscribableEntity.Player-> viewModel.searchPlayers(textToFind)
            else -> {}
        }
    }

    // The dialog's answer is awaited inside a coroutine on the main dispatcher. Only acceptance
    // subscribes, and the result returns through the team subscribe observer. The club and player
    // variants below work the same way.
    fun sureToSubscribeToTeam(team: SearchTeam) {
        (listener as? Activity)?.let { context ->
            GlobalScope.launch(Dispatchers.Main) {
                if (DialogHelper.instance.showTwoButtonsAwaitAlert(context, R.string.are_you_sure,
                        getString(R.string.sure_to_subscribe_to_item, team.name()), R.string.receive_notifications_of,
                        R.string.accept, R.string.cancel, blueSun = true)) {
                    viewModel.subscribeToTeam(team)
                }
            }
        }
    }

    fun sureToSubscribeToClub(club: SearchClub) {
        (listener as? Activity)?.let { context ->
            GlobalScope.launch(Dispatchers.Main) {
                if (DialogHelper.instance.showTwoButtonsAwaitAlert(context, R.string.are_you_sure,
                        getString(R.string.sure_to_subscribe_to_item, club.name()), R.string.receive_notifications_of,
                        R.string.accept, R.string.cancel, blueSun = true)) {
                    viewModel.subscribeToClub(club)
                }
            }
        }
    }

    fun sureToSubscribeToPlayer(player: SearchPlayer) {
        (listener as? Activity)?.let { context ->
            GlobalScope.launch(Dispatchers.Main) {
                if (DialogHelper.instance.showTwoButtonsAwaitAlert(context, R.string.are_you_sure,
                        getString(R.string.sure_to_subscribe_to_item, player.name()), R.string.receive_notifications_of,
                        R.string.accept, R.string.cancel, blueSun = true)) {
                    viewModel.subscribeToPlayer(player)
                }
            }
        }
    }

    // The dialog text names all four selected levels. The subscribe button has already checked
    // that season, competition, phase and group are non-null before calling this.
    private fun sureToSubscribeToCompetition() {
        (listener as? Activity)?.let { context ->
            GlobalScope.launch(Dispatchers.Main) {
                if (DialogHelper.instance.showTwoButtonsAwaitAlert(context, R.string.are_you_sure,
                        getString(R.string.sure_to_subscribe_to_item_full,
                            selectedSeason?.name,
                            selectedCompetition?.name(),
                            selectedPhase?.name(),
                            selectedGroup?.name()), R.string.receive_notifications_of,
                        R.string.accept, R.string.cancel, blueSun = true)) {
                    // The selection is read again after the dialog is answered; the group names
                    // the subscription.
                    viewModel.subscribeToCompetition(selectedGroup!!.identifier)
                }
            }
        }
    }

    /**
     * Seasons and modalities are loaded once per view, on an IO coroutine; the two row heights are
     * read on the main thread. The selector items are set up once per view as well. Every call
     * resets the selection and preselects the current season, if any, with an empty previous value.
     */
    private fun initCompetitions() {
        if (competitionsAlreadyInit.not()) {
            competitionsAlreadyInit = true
            // These two heights feed every expanded-height sum in opened and in the *Retrieved
            // methods. They stay 0 until this first setup.
            itemHeight = resources.getDimensionPixelSize(R.dimen.competition_selector_item_height)
            recyclerItemHeight = resources.getDimensionPixelSize(R.dimen.competition_selector_recycler_item_height)
            GlobalScope.launch(Dispatchers.IO) {
                seasons = RestRepository.getInstance().seasons
                modalities = RestRepository.getInstance().modalities
                modalities?.let { withContext(Dispatchers.Main) { requireView().favouriteModalitiesSelectorItem.goOnWithModalities(it) } }
            }
            requireView().favouriteModalitiesSelectorItem
                .initialSetup(this, CompetitionSelectorItemType.MODALITY)
            requireView().favouriteGroupsSelectorItem.initialSetup(this, CompetitionSelectorItemType.GROUP)
            requireView().favouritePhasesSelectorItem.initialSetup(this, CompetitionSelectorItemType.PHASE)
            requireView().favouriteCompetitionsSelectorItem
                .initialSetup(this, CompetitionSelectorItemType.COMPETITION)
        }
        selectedModality = null
        selectedCompetition = null
        selectedPhase = null
        selectedGroup = null
        competitions = null
        phases = null
        groups = null
        // A current season triggers seasonSelected at once, which loads or requests that season's
        // competitions.
        RestRepository.getInstance().currentSeason()?.let { season ->
            seasonSelected(season, "")
        }
    }

    // hideAll first collapses whichever competition, phase or group item is open. The tapped item
    // then grows to one header row plus one row per loaded entry. For example, with itemHeight 48,
    // recyclerItemHeight 40 and three competitions, the target is 48 + 3 × 40 = 168 px. A list
    // that is not loaded yet gives just the header height.
    override fun opened(type: CompetitionSelectorItemType) {
        hideAll {
            when (type) {
                CompetitionSelectorItemType.MODALITY -> {
                    showOrHide(type, requireView().favouriteModalitiesSelectorItem,
                        itemHeight + (modalities?.size ?: 0) * recyclerItemHeight)
                    requireView().favouriteModalitiesSelectorItem.open()
                }
                CompetitionSelectorItemType.COMPETITION -> {
                    showOrHide(type, requireView().favouriteCompetitionsSelectorItem,
                        itemHeight + (competitions?.size ?: 0) * recyclerItemHeight)
                    requireView().favouriteCompetitionsSelectorItem.open()
                }
                CompetitionSelectorItemType.PHASE -> {
                    showOrHide(type, requireView().favouritePhasesSelectorItem,
                        itemHeight + (phases?.size ?: 0) * recyclerItemHeight)
                    requireView().favouritePhasesSelectorItem.open()
                }
                CompetitionSelectorItemType.GROUP -> {
                    showOrHide(type, requireView().favouriteGroupsSelectorItem,
                        itemHeight + (groups?.size ?: 0) * recyclerItemHeight)
                    requireView().favouriteGroupsSelectorItem.open()
                }
                else -> {
                }
            }
        }
    }

    // Shrinks the item back to the header height. This path does not run hideAll, so the other
    // items stay as they are.
    override fun closed(type: CompetitionSelectorItemType) {
        when (type) {
            CompetitionSelectorItemType.MODALITY -> {
                showOrHide(type, requireView().favouriteModalitiesSelectorItem, itemHeight)
                requireView().favouriteModalitiesSelectorItem.close()
            }
            CompetitionSelectorItemType.COMPETITION -> {
                showOrHide(type, requireView().favouriteCompetitionsSelectorItem, itemHeight)
                requireView().favouriteCompetitionsSelectorItem.close()
            }
            CompetitionSelectorItemType.PHASE -> {
                showOrHide(type, requireView().favouritePhasesSelectorItem, itemHeight)
                requireView().favouritePhasesSelectorItem.close()
            }
            CompetitionSelectorItemType.GROUP -> {
                showOrHide(type, requireView().favouriteGroupsSelectorItem, itemHeight)
                requireView().favouriteGroupsSelectorItem.close()
            }
            else -> {
            }
        }
    }

    // For competitions, phases and groups, the message distinguishes a list that was never loaded
    // (null) from one that is loaded but cannot be opened now. An Activity host is needed for the
    // alert.
    override fun cannotOpen(type: CompetitionSelectorItemType) {
        (listener as? Activity)?.let { context ->
            val messageResource = when (type) {
                CompetitionSelectorItemType.SEASON -> R.string.cannot_open_seasons
                CompetitionSelectorItemType.MODALITY -> R.string.cannot_open_modalities
                CompetitionSelectorItemType.COMPETITION -> if (competitions == null) R.string.no_competitions else R.string.cannot_open_competitions
                CompetitionSelectorItemType.PHASE -> if (phases == null) R.string.no_phases else R.string.cannot_open_phases
                CompetitionSelectorItemType.GROUP ->  if (groups == null) R.string.no_groups else R.string.cannot_open_groups
            }
            DialogHelper.instance.showOKAlert(context, R.string.ups, messageResource,
                R.drawable.ic_warning_circle)
        }
    }

    // The selection chain runs from season through modality, competition and phase to group,
    // alongside the lists loaded for each level. Each *Selected callback clears every level below
    // the one chosen.
    var selectedSeason: Season? = null
    private var selectedModality: Modality? = null
    var selectedCompetition: Competition? = null
    var selectedPhase: Phase? = null
    var selectedGroup: Group? = null
    var competitions: List<Competition>? = null
    var phases: List<Phase>? = null
    private var groups: List<Group>? = null

    // Choosing a different season clears everything from the modality down, both these fields and
    // the selector items. Choosing the same season keeps them. Either way, once hideAll finishes,
    // competitions come from RestRepository when it returns a list, and otherwise the view model
    // is asked, with previous passed along.
    override fun seasonSelected(season: Season, previous: String) {
        if (season != selectedSeason) {
            clearAllValues(CompetitionSelectorItemType.MODALITY.value)
            selectedSeason = season
            selectedModality = null
            selectedCompetition = null
            selectedPhase = null
            selectedGroup = null
            competitions = null
            phases = null
            groups = null
            requireView().subscribeToCompetitionTextView.setBackgroundResource(R.drawable.bottom_light_radius_background)
        }
        hideAll {
            RestRepository.getInstance().competitions(season.identifier)?.let { competitions ->
                competitionsRetrieved(competitions)
            } ?: run {
                viewModel.competitions(season.identifier, previous)
            }
        }
    }

    // A change of modality clears competitions, phases and groups. The season's competitions are
    // then reloaded and filtered by this modality. Without a selected season, nothing is loaded.
    override fun modalitySelected(modality: Modality, previous: String) {
        if (modality != selectedModality) {
            clearAllValues(CompetitionSelectorItemType.COMPETITION.value)
            selectedModality = modality
            selectedCompetition = null
            selectedPhase = null
            selectedGroup = null
            competitions = null
            phases = null
            groups = null
            requireView().subscribeToCompetitionTextView.setBackgroundResource(R.drawable.bottom_light_radius_background)
        }
        hideAll {
            selectedSeason?.let { season ->
                RestRepository.getInstance().competitions(season.identifier)?.let { competitions ->
                    competitionsRetrieved(competitions, modality.identifier)
                } ?: run {
                    viewModel.competitions(season.identifier, previous, modality.identifier)
                }
            }
        }
    }

    // A new competition clears phases and groups. The phases for the season and competition come
    // from RestRepository when present, and otherwise from the view model. A season must be
    // selected.
    override fun competitionSelected(competition: Competition, previous: String) {
        if (competition != selectedCompetition) {
            clearAllValues(CompetitionSelectorItemType.PHASE.value)
            selectedCompetition = competition
            selectedPhase = null
            selectedGroup = null
            groups = null
            phases = null
            requireView().subscribeToCompetitionTextView.setBackgroundResource(R.drawable.bottom_light_radius_background)
        }
        hideAll {
            selectedSeason?.let { season ->
                RestRepository.getInstance().phases(season.identifier, competition.identifier)?.let { phases ->
                    phasesRetrieved(phases)
                } ?: run {
                    viewModel.phases(season.identifier, competition.identifier, previous)
                }
            }
        }
    }

    // A new phase clears only the group. Groups are looked up by season, competition and phase, so
    // both of the first two must already be chosen or nothing loads.
    override fun phaseSelected(phase: Phase, previous: String) {
        if (phase != selectedPhase) {
            clearAllValues(CompetitionSelectorItemType.GROUP.value)
            selectedPhase = phase
            selectedGroup = null
            groups = null
            requireView().subscribeToCompetitionTextView.setBackgroundResource(R.drawable.bottom_light_radius_background)
        }
        hideAll {
            selectedSeason?.let { season ->
                selectedCompetition?.let { competition ->
                    RestRepository.getInstance().groups(season.identifier, competition.identifier,
                        phase.identifier)?.let { groups ->
                        groupsRetrieved(groups)
                    } ?: run {
                        viewModel.groups(season.identifier, competition.identifier,
                            phase.identifier, previous)
                    }
                }
            }
        }
    }

    // The group is the last level: this collapses any open item and records the group, which
    // completes the four choices the subscribe button checks.
    override fun groupSelected(group: Group, previous: String) {
        hideAll { }
        selectedGroup = group
        requireView().subscribeToCompetitionTextView.setBackgroundResource(R.drawable.bottom_light_radius_background)
    }

    // Clears each of the four selector items whose own type value is at least typeValue, so
    // starting at one level also clears the levels with higher values. seasonSelected passes
    // MODALITY.value, which clears all four items.
    private fun clearAllValues(typeValue: Int) {
        if (typeValue <= CompetitionSelectorItemType.MODALITY.value) {
            requireView().favouriteModalitiesSelectorItem.clearIfNeeded()
        }
        if (typeValue <= CompetitionSelectorItemType.COMPETITION.value) {
            requireView().favouriteCompetitionsSelectorItem.clearIfNeeded()
        }
        if (typeValue <= CompetitionSelectorItemType.PHASE.value) {
            requireView().favouritePhasesSelectorItem.clearIfNeeded()
        }
        if (typeValue <= CompetitionSelectorItemType.GROUP.value) {
            requireView().favouriteGroupsSelectorItem.clearIfNeeded()
        }
    }

    var latestColor: Int? = null

    // Collapses at most one item per call, checking competitions first, then phases, then groups,
    // and hands completion to showOrHide for that animation. The executing flag keeps completion
    // from also running directly. When all three items are at the header height, completion runs
    // at once. The modality item is never checked.
    private fun hideAll(completion: () -> Unit) {
        val smallSize = resources.getDimensionPixelSize(R.dimen.competition_selector_item_height)
        val bigSizeCompetitions = requireView().favouriteCompetitionsSelectorItem.layoutParams.height
        var executing = false
        if (bigSizeCompetitions != smallSize) {
            executing = true
            requireView().favouriteCompetitionsSelectorItem.close()
            showOrHide(CompetitionSelectorItemType.COMPETITION, requireView()
                .favouriteCompetitionsSelectorItem, smallSize, completion)
        } else if (requireView().favouritePhasesSelectorItem.layoutParams.height != smallSize) {
            executing = true
            requireView().favouritePhasesSelectorItem.close()
            showOrHide(CompetitionSelectorItemType.PHASE, requireView().favouritePhasesSelectorItem,
                smallSize, completion)
        } else if (requireView().favouriteGroupsSelectorItem.layoutParams.height != smallSize) {
            executing = true
            requireView().favouriteGroupsSelectorItem.close()
            showOrHide(CompetitionSelectorItemType.GROUP, requireView().favouriteGroupsSelectorItem,
                smallSize, completion)
        }
        if (!executing) {
            completion()
        }
    }

    var itemHeight = 0
    var recyclerItemHeight = 0

    // Animates from the view's current measured height to the target over 350 ms.
    // ShowOrHideUpdateListener receives each animated value for the view, and ShowOrHideListener
    // receives the optional completion and the type.
    fun showOrHide(type: CompetitionSelectorItemType, view: View, to: Int,
                   completion: (() -> Unit)? = null) {
        val va = ValueAnimator.ofInt(view.measuredHeight, to)
        val animationDuration = 350
        va.addListener(ShowOrHideListener(this, completion, type))
        va.addUpdateListener(ShowOrHideUpdateListener(view))
        va.duration = animationDuration.toLong()
        va.start()
    }

    // Turns on the loading state for the selector items whose type value is at least typeValue,
    // using the same cascade as clearAllValues. hideLoading undoes it.
    fun showLoading(typeValue: Int) {
        if (typeValue <= CompetitionSelectorItemType.MODALITY.value) {
            requireView().favouriteModalitiesSelectorItem.showLoading(true)
        }
        if (typeValue <= CompetitionSelectorItemType.COMPETITION.value) {
            requireView().favouriteCompetitionsSelectorItem.showLoading(true)
        }
        if (typeValue <= CompetitionSelectorItemType.PHASE.value) {
            requireView().favouritePhasesSelectorItem.showLoading(true)
        }
        if (typeValue <= CompetitionSelectorItemType.GROUP.value) {
            requireView().favouriteGroupsSelectorItem.showLoading(true)
        }
    }

    fun hideLoading(typeValue: Int) {
        if (typeValue <= CompetitionSelectorItemType.MODALITY.value) {
            requireView().favouriteModalitiesSelectorItem.showLoading(false)
        }
        if (typeValue <= CompetitionSelectorItemType.COMPETITION.value) {
            requireView().favouriteCompetitionsSelectorItem.showLoading(false)
        }
        if (typeValue <= CompetitionSelectorItemType.PHASE.value) {
            requireView().favouritePhasesSelectorItem.showLoading(false)
        }
        if (typeValue <= CompetitionSelectorItemType.GROUP.value) {
            requireView().favouriteGroupsSelectorItem.showLoading(false)
        }
    }

    // With a modalityId, only competitions of that modality are kept; for example, modality ids 1,
    // 3, 3 filtered by 3 leave two. Because && binds tighter than ||, the list is shown when there
    // is no filter, even if it is empty, or when the filter left something. A filter that leaves
    // nothing reopens the modality item and shows a toast instead. The competition item expands
    // only when more than one competition remains; a single one is just handed to the item.
    fun competitionsRetrieved(competitions: List<Competition>, modalityId: String? = null) {
        this.competitions = modalityId?.let {
            competitions.filter { it1 -> it1.modalityId == it }
        } ?: run { competitions }
        this.competitions?.let { retrievedcompetitions ->
            if (modalityId != null && retrievedcompetitions.isNotEmpty() || modalityId == null) {
                requireView().favouriteCompetitionsSelectorItem.goOnWithCompetitions(retrievedcompetitions)
                if (retrievedcompetitions.size > 1) {
                    val position = retrievedcompetitions.size
                    showOrHide(CompetitionSelectorItemType.COMPETITION, requireView().favouriteCompetitionsSelectorItem,
                        itemHeight + position * recyclerItemHeight)
                    requireView().favouriteCompetitionsSelectorItem.open()
                }
            } else {
                showOrHide(CompetitionSelectorItemType.MODALITY, requireView().favouriteModalitiesSelectorItem,
                    itemHeight + (this.modalities?.size ?: 0) * recyclerItemHeight)
                requireView().favouriteModalitiesSelectorItem.open()
                Toast.makeText(context, R.string.cannot_open_competitions, Toast.LENGTH_LONG).show()
            }
        }
    }

    // Stores the phases, hands them to the phase item, and expands the item only for two or more
    // entries. Five phases, for example, give a target of itemHeight + 5 × recyclerItemHeight.
    // groupsRetrieved follows the same rule for groups.
    fun phasesRetrieved(phases: List<Phase>) {
        this.phases = phases
        requireView().favouritePhasesSelectorItem.goOnWithPhases(phases)
        val size = phases.size
        if (size > 1) {
            showOrHide(CompetitionSelectorItemType.PHASE, requireView().favouritePhasesSelectorItem,
                itemHeight + size * recyclerItemHeight)
            requireView().favouritePhasesSelectorItem.open()
        }
    }

    fun groupsRetrieved(groups: List<Group>) {
        this.groups = groups
        requireView().favouriteGroupsSelectorItem.goOnWithGroups(groups)
        val size = groups.size
        if (size > 1) {
            showOrHide(CompetitionSelectorItemType.GROUP, requireView().favouriteGroupsSelectorItem,
                itemHeight + size * recyclerItemHeight)
            requireView().favouriteGroupsSelectorItem.open()
        }
    }

    // If both panels are visible, the competitions panel is closed first. Returns false after
    // closing a panel and true when neither panel is visible.
    override fun onBackPressed(showingBack: Boolean): Boolean {
        if (requireView().competitionsContainerView.visibility == View.VISIBLE) {
            showSearching(false, true)
        } else {
            if (requireView().searchContainerView.visibility == View.VISIBLE) {
                showSearching(false)
            } else {
                return true
            }
        }
        return false
    }

    // The host must implement this, or onAttach throws. It declares no members.
    interface FavouritesFragmentInteractionListener {

    }

    companion object {
        private const val ARG_INITIAL_FAVOURITE_INDEX = "initialFavouriteIndex"

        @JvmStatic
        fun newInstance(favouriteIndex: Int) =
            FavouritesFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_INITIAL_FAVOURITE_INDEX, favouriteIndex)
                }
            }
    }
}
