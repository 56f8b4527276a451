/*
 * Hosts the app's screen container and its two drawers, and turns the fragments' callbacks, push
 * messages and local broadcasts into screen changes. Most paths end in loadFragment, which builds
 * the fragment for a FragmentType, gives it a Bundle, records the previous and current type and
 * replaces the container with a back-stack entry. Fragments and helpers mostly reach back through
 * LocalBroadcastManager actions registered in registerReceivers. Those actions load screens, set
 * the header, help and back controls, or share content, and their receivers are kept in a list
 * that onDestroy unregisters. The left drawer maps its rows to screens by position. The right
 * drawer picks a competition group or a shortcut, and its selection (selectedSeason,
 * selectedCompetition, selectedPhase, selectedGroup) is read here and by ShortcutClickListener.
 */
package com.velvenex.ecuador.modules.main

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.buttonbar.ButtonsBarType
import com.velvenex.ecuador.entities.ISpotDirectAd
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Video
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.helpers.ConstantsHelper
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.RFEFApp
import com.velvenex.ecuador.helpers.ShareHelper
import com.velvenex.ecuador.helpers.ShareType
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.favourites.FavouriteEntityFragment
import com.velvenex.ecuador.modules.favourites.FavouritesFragment
import com.velvenex.ecuador.modules.manageshortcuts.ManageShortcutsFragment
import com.velvenex.ecuador.modules.notificationshistory.NotificationsHistoryFragment
import com.velvenex.ecuador.modules.player.PlayerFragment
import com.velvenex.ecuador.modules.otherapps.OtherAppsFragment
import com.velvenex.ecuador.modules.settings.SettingsFragment
import com.velvenex.ecuador.modules.sponsors.SponsorsFragment
import com.velvenex.ecuador.modules.twitter.TwitterFragment
import com.velvenex.ecuador.modules.web.ISpotWebFragment
import com.velvenex.ecuador.modules.web.ShopFragment
import com.velvenex.ecuador.modules.home.HomeFragment
import com.velvenex.ecuador.modules.youtube.YoutubeActivity
import com.velvenex.ecuador.entities.CalendarItem
import com.velvenex.ecuador.entities.Classification
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.entities.Admonition
import com.velvenex.ecuador.entities.FairPlayTeam
import com.velvenex.ecuador.entities.Goalkeeper
import com.velvenex.ecuador.entities.PlayerSanction
import com.velvenex.ecuador.entities.PlayerTeam
import com.velvenex.ecuador.entities.Scorer
import com.velvenex.ecuador.modules.competitions.CompetitionsFragment
import com.velvenex.ecuador.modules.competitions.fairplay.FairPlayFragment
import com.velvenex.ecuador.modules.competitions.stats.StatsFragment
import com.velvenex.ecuador.modules.competitions.calendar.CalendarFragment
import com.velvenex.ecuador.modules.competitions.classification.ClassificationFragment
import com.velvenex.ecuador.modules.competitions.cruces.CrucesFragment
import com.velvenex.ecuador.modules.competitions.cruces.TournamentFragment
import com.velvenex.ecuador.modules.competitions.results.MatchViewHolder
import com.velvenex.ecuador.modules.competitions.results.ResultsFragment
import com.velvenex.ecuador.modules.news.NewDetailsFragment
import com.velvenex.ecuador.modules.news.NewsFragment
import com.velvenex.ecuador.entities.Player
import com.velvenex.ecuador.modules.matchrecord.MatchRecordFragment
import com.velvenex.ecuador.modules.matchrecord.OfficialMatchRecordFragment
import com.velvenex.ecuador.entities.Team
import com.velvenex.ecuador.entities.TeamMember
import com.velvenex.ecuador.modules.stadium.StadiumFragment
import com.velvenex.ecuador.modules.team.TeamAdvancedStatsFragment
import com.velvenex.ecuador.modules.team.TeamCrewFragment
import com.velvenex.ecuador.modules.team.TeamFragment
import com.velvenex.ecuador.modules.team.TeamInfoFragment
import com.velvenex.ecuador.modules.team.TeamMatchesFragment
import com.velvenex.ecuador.modules.team.TeamStatsFragment
import com.velvenex.ecuador.modules.wannasee.WannaSeeFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

const val TAG = "MainActivity"

/**
 * Each interaction-listener interface lets one kind of fragment call back into this activity. The
 * overrides below mostly turn a picked team, player, stadium, match or news item into a Bundle and
 * pass it to loadFragment, so screen switches are done by the activity.
 */
class MainActivity : MainBaseActivity(),
        HomeFragment.HomeFragmentInteractionListener,
        SponsorsFragment.SponsorsFragmentInteractionListener,
        OtherAppsFragment.OtherAppsFragmentInteractionListener,
        FavouritesFragment.FavouritesFragmentInteractionListener,
        FavouriteEntityFragment.FavouriteEntityFragmentInteractionListener,
        ManageShortcutsFragment.ManageShortcutsFragmentInteractionListener,
        CompetitionsFragment.CompetitionsFragmentInteractionListener,
        ResultsFragment.ResultsFragmentInteractionListener, CalendarFragment.CalendarFragmentInteractionListener,
        ClassificationFragment.ClassificationFragmentInteractionListener, CrucesFragment.CrucesFragmentInteractionListener,
        TournamentFragment.TournamentFragmentInteractionListener,
        NewsFragment.NewsFragmentInteractionListener, NewDetailsFragment.NewDetailsFragmentInteractionListener,
        SettingsFragment.SettingsFragmentInteractionListener,
        NotificationsHistoryFragment.NotificationsHistoryFragmentInteractionListener,
        StatsFragment.StatsFragmentInteractionListener, FairPlayFragment.FairPlayFragmentInteractionListener,
        MatchRecordFragment.MatchRecordFragmentInteractionListener, OfficialMatchRecordFragment.OfficialMatchRecordFragmentInteractionListener,
        TeamFragment.TeamFragmentInteractionListener, TeamInfoFragment.TeamInfoFragmentInteractionListener,
        TeamCrewFragment.TeamCrewFragmentInteractionListener, TeamMatchesFragment.TeamMatchesFragmentInteractionListener,
        TeamStatsFragment.TeamStatsFragmentInteractionListener, TeamAdvancedStatsFragment.TeamAdvancedStatsFragmentInteractionListener,
        StadiumFragment.StadiumFragmentInteractionListener,
        WannaSeeFragment.WannaSeeFragmentInteractionListener,
        PlayerFragment.PlayerFragmentInteractionListener {

    // Null until assigned; while it is null, leftItemSelected ignores taps. Its items list is what
    // leftItemSelected counts row positions against.
    var leftMenuAdapter: LeftMenuAdapter? = null

    // Holds every receiver this activity registers with LocalBroadcastManager, both those made
    // through receive and the BackToRootReceiver, so that onDestroy can unregister them all.
    private val receivers = mutableListOf<BroadcastReceiver>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because the rest of onCreate looks views up by id.
        setContentView(R.layout.activity_main)
        intialSetUp()
        setUpObservers()
        initLeftData()
        themeManagement()

        // The observer is attached before initialData is asked for, so the result of the load
        // started below reaches it. Observing with this activity ties the observer to the
        // activity's lifecycle.
        viewModel.initialDataLiveData.observe(this, InitialDataObserver<Any>(this))
        // On a first start, the launching intent's extras go to initialData, and an intent without
        // extras gives an empty Bundle. When saved state is present, the activity is only flagged
        // as recreated and does not reload unless the live data is empty.
        if (savedInstanceState == null) viewModel.initialData(intent.extras ?: Bundle()) else {
            viewModel.hasBeenRecreated = true
            // The theme switch swaps in an empty initial-data live data: the recreated activity loads it again, without the push.
            if (viewModel.initialDataLiveData.value == null) viewModel.initialData(Bundle())
        }
        // Runs on every create, whether a first start or a recreation.
        viewModel.refreshClientData()

        // Switching the right drawer's segmented control is handled by
        // RightMenuCheckedChangeListener with this activity.
        findViewById<RadioGroup>(R.id.rightSegmentedControl).setOnCheckedChangeListener(RightMenuCheckedChangeListener(this))
        favouriteShortcuts = listOf()
        // The adapter is built on the empty list with the current dark-theme flag. A tap on one of
        // its rows goes to ShortcutSelectedListener.
        shortcutsAdapter = RightShortcutsAdapter(this, favouriteShortcuts, ThemeHelper.isDark(this), ShortcutSelectedListener(this))
        findViewById<RecyclerView>(R.id.shortcutsRecyclerView).let {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = shortcutsAdapter
        }
        // The animation and its label give the same add/remove-shortcut behaviour, each through
        // its own listener instance.
        findViewById<View>(R.id.addToShortcutsLottieView).setOnClickListener(ShortcutClickListener(this))
        findViewById<View>(R.id.addToShortcutsTextView).setOnClickListener(ShortcutClickListener(this))
        // This activity's own "seeShortcut" receiver handles the broadcast and opens the
        // competition screen with the three ids. With no group picked, the tap does nothing and
        // the drawer stays open.
        findViewById<View>(R.id.seeCompetitionButton).setOnClickListener {
            // The picked group is opened like a shortcut of it.
            selectedGroup?.let { group ->
                LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("seeShortcut")
                        .putExtra("competitionId", selectedCompetition?.identifier)
                        .putExtra("phaseId", selectedPhase?.identifier)
                        .putExtra("groupId", group.identifier))
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById<View>(R.id.rightNavigationView))
            }
        }
        findViewById<View>(R.id.manageShortcutsButton).setOnClickListener {
            // The right drawer is closed before the shortcut manager screen is loaded.
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById<View>(R.id.rightNavigationView))
            loadFragment(FragmentType.ManageShortcuts)
        }
        findViewById<View>(R.id.slidingRightButton).setOnClickListener {
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(findViewById<View>(R.id.rightNavigationView))
        }
        // Only a screen in the container that implements HelpFragmentInterface reacts; with any
        // other screen the tap does nothing.
        findViewById<View>(R.id.helpButton).setOnClickListener {
            (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? HelpFragmentInterface)?.helpPressed()
        }

        // Receivers are registered after the views they change exist and before the Home screen is
        // loaded.
        registerReceivers()
        checkForUpdates()
        // Like every loadFragment call that builds a screen, this adds a back-stack entry named
        // after the type.
        loadFragment(FragmentType.Home)
    }

    override fun onDestroy() {
        // Unregisters each receiver kept in receivers, before super.onDestroy runs.
        receivers.forEach { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The Twitter login's answer comes back here.
        mTwitterAuthClient?.onActivityResult(requestCode, resultCode, data)
    }

    /** A screen that asked for a permission through the activity gets its answer. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Only the fragment currently in the container gets the result, and only if it implements
        // OnRequestPermissionsResultCallback.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        (supportFragmentManager.findFragmentById(R.id.fragmentContainer) as? ActivityCompat.OnRequestPermissionsResultCallback)
                ?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Shows the screen of the given type; a type whose screen is not in the app shows nothing new.
     */
    fun loadFragment(type: FragmentType, arguments: Bundle? = null) {
        // Each case either builds a fragment or returns early. Returning skips the argument, type
        // and transaction steps below, so Competitions, Contact and any type not listed leave
        // fragmentType unchanged.
        val fragment: Fragment = when (type) {
            FragmentType.Home -> HomeFragment.newInstance()
            FragmentType.Sponsors -> SponsorsFragment.newInstance()
            FragmentType.Twitter -> TwitterFragment.newInstance()
            FragmentType.ISpotWeb -> ISpotWebFragment()
            FragmentType.OtherApps -> OtherAppsFragment.newInstance()
            FragmentType.Shop -> ShopFragment.newInstance()
            // A missing key reads as 0 from Bundle.getInt, and a null bundle also gives 0 through
            // the elvis, so favourites then open at index 0.
            FragmentType.Favourites -> FavouritesFragment.newInstance(arguments?.getInt("initialFavouriteIndex") ?: 0)
            FragmentType.ManageShortcuts -> ManageShortcutsFragment.newInstance()
            // newInstance marks a knockout group (brackets instead of classification).
            FragmentType.Competition -> CompetitionsFragment.newInstance(HashMap(arguments?.keySet()?.mapNotNull { key -> arguments.getString(key)?.let { key to it } }?.toMap() ?: mapOf()))
            FragmentType.News -> NewsFragment()
            FragmentType.NewDetails -> NewDetailsFragment()
            FragmentType.Settings -> SettingsFragment.newInstance()
            FragmentType.Notifications -> NotificationsHistoryFragment.newInstance()
            FragmentType.MatchRecord -> MatchRecordFragment()
            FragmentType.OfficialMatchRecord -> OfficialMatchRecordFragment()
            // Their arguments ("teamDetails", "stadiumId") are the bundle given here.
            FragmentType.Team -> TeamFragment()
            FragmentType.Stadium -> StadiumFragment()
            FragmentType.WannaSee -> WannaSeeFragment.newInstance()
            FragmentType.Player -> PlayerFragment()
            // No screens of their own: the right drawer picks competitions, and contact is a mail.
            FragmentType.Competitions -> {
                // The competitions tab is checked before the right drawer opens. The early return
                // leaves the current screen and fragmentType as they are.
                findViewById<RadioButton>(R.id.competitionsRadioButton).isChecked = true
                return findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(findViewById<View>(R.id.rightNavigationView))
            }
            // Builds an ACTION_SENDTO mail intent from the mailto strings and wraps it in a
            // chooser, so the user picks the mail app.
            FragmentType.Contact -> return startActivity(Intent.createChooser(Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts(getString(R.string.mailto), getString(R.string.mailto_generic), null)), getString(R.string.mailto_title)))
            else -> return
        }
        // Arguments are set before the transaction so the fragment has them once attached; a null
        // bundle leaves it with none.
        fragment.arguments = arguments
        // previousType must be read before fragmentType is overwritten; with the two lines
        // swapped, both would hold the new type.
        previousType = fragmentType
        fragmentType = type
        setToolbarDrag(type)
        // replace swaps out whatever is in fragmentContainer and tags the new fragment with the
        // type's name. addToBackStack with the same name lets Back return to the previous screen.
        // Each call adds one more entry, even for the screen already shown.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragmentContainer, fragment, type.name)
                .addToBackStack(type.name)
                .commit()
    }

    /**
     * A push message's data: types 0 to 3 open the competition on the record, preview,
     * classification or calendar; any other message shows its title and body with a link to more.
     */
    fun manageNotification(bundle: Bundle?) {
        // A null bundle does nothing.
        val extras = bundle ?: return
        // The "notification_type" string is compared with each NotificationType id. A missing or
        // unknown value gives null and falls through to the title/body branch, and so does Goal.
        val type = NotificationType.values().firstOrNull { it.id == extras.getString("notification_type") }
        if (type != null && type != NotificationType.Goal) {
            // Every value is stored as a string, because the competition screen keeps only String
            // arguments. A key missing from the push is stored as null here and is then dropped by
            // loadFragment.
            loadFragment(FragmentType.Competition, Bundle().apply {
                putString("competitionId", extras.getString("competicion_id"))
                putString("phaseId", extras.getString("fase_id"))
                putString("groupId", extras.getString("group_id"))
                putString("matchId", extras.getString("match_id"))
                putString("matchDay", extras.getString("match_day"))
                // Record, Preview and Classification each set their own "1" flag; every other type
                // that is not Goal falls to the calendar flag.
                when (type) {
                    NotificationType.Record -> putString("shouldOpenRecord", "1")
                    NotificationType.Preview -> putString("shouldOpenPreview", "1")
                    NotificationType.Classification -> putString("shouldOpenClassification", "1")
                    else -> putString("shouldOpenCalendar", "1")
                }
            })
        } else if (extras.containsKey("title") || extras.containsKey("body")) {
            // ManageNotificationCoroutine runs on the main dispatcher and gets the title, body and
            // optional url, any of which may be null.
            GlobalScope.launch(Dispatchers.Main) {
                ManageNotificationCoroutine(this@MainActivity, extras.getString("title"), extras.getString("body"), extras.getString("url")).run()
            }
        }
    }

    /**
     * The left menu's rows: the app's header, home, news, favourites and wanna see, iSpot's links,
     * then the social header, Twitter, sponsors, notifications, settings and other apps.
     */
    fun leftItemSelected(position: Int) {
        // Out-of-range positions and a null adapter return here, before the drawer is closed.
        val item = leftMenuAdapter?.items?.getOrNull(position) ?: return
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById<View>(R.id.navigationView))
        // Rows whose id is not "0" are web links; their value is the address loaded in the
        // ISpotWeb screen.
        if (item.id != "0") {
            loadFragment(FragmentType.ISpotWeb, Bundle().apply { putString("web", item.value) })
            return
        }
        // Fixed rows are found by position from both ends, so the last five keep their screens
        // however many rows come before them. With 12 rows, position 8 gives fromEnd 12-1-8=3,
        // which opens Sponsors. Position 0, and any other row with id "0" that matches no case,
        // only closes the drawer.
        val fromEnd = leftMenuAdapter!!.items.size - 1 - position
        when {
            position == 1 -> loadFragment(FragmentType.Home)
            position == 2 -> loadFragment(FragmentType.News)
            position == 3 -> loadFragment(FragmentType.Favourites)
            position == 4 -> loadFragment(FragmentType.WannaSee)
            fromEnd == 4 -> loadFragment(FragmentType.Twitter)
            fromEnd == 3 -> loadFragment(FragmentType.Sponsors)
            fromEnd == 2 -> loadFragment(FragmentType.Notifications)
            fromEnd == 1 -> loadFragment(FragmentType.Settings)
            fromEnd == 0 -> loadFragment(FragmentType.OtherApps)
        }
    }

    /** A sponsor's link opens in whatever app handles it, such as a browser. */
    override fun sponsorPressed(sponsor: ISpotDirectAd) {
        // A sponsor without a link does nothing.
        sponsor.link?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
    }

    /** Another app of the federation opens at its page in the store. */
    override fun appSelected(app: RFEFApp) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.packageName)))
    }

    /**
     * Asks where to share the news item (Facebook, Twitter, WhatsApp, email or another app) and
     * shares its title and link there.
     */
    override fun shareNew(new: New) {
        // The tapped row's index picks ShareType.values()[which], so the share_types array must
        // list its entries in the same order as the ShareType enum.
        AlertDialog.Builder(this)
                .setTitle(R.string.share_new_title)
                .setItems(resources.getStringArray(R.array.share_types)) { _, which ->
                    ShareHelper.share(ShareType.values()[which], this, url = new.url, title = new.title)
                }
                .show()
    }

    fun refreshLeftMenu() {
        // Runs RefreshLeftMenuCoroutine on the main dispatcher; the "refreshLeftMenu" broadcast
        // also ends up here.
        GlobalScope.launch(Dispatchers.Main) { RefreshLeftMenuCoroutine(this@MainActivity).run() }
    }

    override fun deleteShortcut(identifier: Long) {
        // DeleteShortcutCoroutine gets a new DatabaseRepository and the shortcut's identifier and
        // runs on the main dispatcher. ShortcutClickListener calls this with the selected group's
        // id when the shortcut checkbox is on.
        GlobalScope.launch(Dispatchers.Main) {
            DeleteShortcutCoroutine(this@MainActivity, DatabaseRepository(this@MainActivity), identifier).run()
        }
    }

    /**
     * Set by the favourites' colour animation through its "backgroundColor" property, after its update
     * listener: the header keeps that listener's 20% tint over its picture.
     */
    fun setBackgroundColor(color: Int) {
        findViewById<View>(R.id.collapsingBackgroundView).setBackgroundColor(ConstantsHelper.colorWithAlpha(color, 0.2f))
    }

    // Home's requests go through loadFragment with no arguments, so Competitions and Contact take
    // their own paths there too.
    override fun loadHomeFragment(type: FragmentType) = loadFragment(type)

    /** The ad's link opens in the iSpot web screen. */
    override fun adPressed(ad: ISpotDirectAd) = loadFragment(FragmentType.ISpotWeb, Bundle().apply { putString("web", ad.link) })

    /** A favourite (home's buttons bar or a favourite's "more info") opens its club, competition (its group), player or team screen. */
    override fun ddbbEntityClicked(club: FavouriteClub?, competition: FavouriteCompetition?, player: FavouritePlayer?,
                                   team: FavouriteTeam?, imageView: ImageView?, txtView: TextView?) {
        // A competition's season is selected in RestRepository before its screen is built; club,
        // player and team taps leave the season as it is.
        competition?.let { RestRepository.getInstance().seasonSelected(it.seasonId) }
        when {
            // Only the first non-null entity is used, checked in the order club, competition,
            // player, team; if all are null, nothing opens. Each details map stores the id as a
            // string.
            club != null -> loadFragment(FragmentType.Club, Bundle().apply {
                putSerializable("clubDetails", hashMapOf("clubId" to club.id.toString(), "clubImage" to club.image, "clubName" to club.name))
            })
            competition != null -> loadFragment(FragmentType.Competition, Bundle().apply {
                putString("competitionId", competition.competitionId)
                putString("phaseId", competition.phaseId)
                // groupId is turned into a string because the competition screen keeps only String
                // arguments.
                putString("groupId", competition.groupId.toString())
            })
            player != null -> loadFragment(FragmentType.Player, Bundle().apply {
                putSerializable("playerDetails", hashMapOf("playerId" to player.id.toString(), "playerImage" to player.image, "playerName" to player.name))
            })
            team != null -> loadFragment(FragmentType.Team, Bundle().apply {
                putSerializable("teamDetails", hashMapOf("teamId" to team.id.toString(), "teamImage" to team.image, "teamName" to team.name))
            })
        }
    }

    /** A news item opens its details; null (the "more news" cell) opens the news list. */
    override fun newSelected(newItem: New?) {
        // The news item is passed whole as the Parcelable "new".
        if (newItem == null) loadFragment(FragmentType.News) else loadFragment(FragmentType.NewDetails, Bundle().apply { putParcelable("new", newItem) })
    }

    /** A video plays in YoutubeActivity; the "more videos" cell (null) has no screen of its own. */
    override fun videoSelected(video: Video?) {
        val selected = video ?: return
        // The video's id and titulo go to YoutubeActivity as the "videoId" and "videoTitle"
        // extras.
        startActivity(Intent(this, YoutubeActivity::class.java).putExtra("videoId", selected.id).putExtra("videoTitle", selected.titulo))
    }

    // Reached through the "buttonsBarItemClicked" broadcast. Contact goes through loadFragment's
    // mail chooser, and bar types not listed do nothing.
    private fun buttonsBarItemClicked(type: ButtonsBarType) {
        when (type) {
            ButtonsBarType.News -> loadFragment(FragmentType.News)
            ButtonsBarType.Contact -> loadFragment(FragmentType.Contact)
            ButtonsBarType.ManageFavourites -> loadFragment(FragmentType.Favourites)
            ButtonsBarType.Twitter -> loadFragment(FragmentType.Twitter)
            ButtonsBarType.Settings -> loadFragment(FragmentType.Settings)
            else -> Unit
        }
    }

    /** Only some screens let the app bar be dragged. */
    private fun setToolbarDrag(type: FragmentType) {
        // The app bar's layout params are cast to CoordinatorLayout's. If their behavior is not an
        // AppBarLayout.Behavior, no drag rule is set. Otherwise each call installs a new
        // ToolbarDragCallback in place of the last, so the rule follows the type just shown.
        val params = findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams as CoordinatorLayout.LayoutParams
        (params.behavior as? AppBarLayout.Behavior)?.setDragCallback(ToolbarDragCallback(type))
    }

    // Wraps a lambda in a BroadcastReceiver for one action, keeps it in receivers for onDestroy
    // and registers it with LocalBroadcastManager, so only broadcasts sent inside this app reach
    // it.
    private fun receive(action: String, onReceive: (Intent) -> Unit) {
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) = onReceive(intent)
        }
        receivers.add(receiver)
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, IntentFilter(action))
    }

    // ------------------------- Competition screen listeners -------------------------

    /**
     * Opens a team's screen.
     */
    private fun teamPicked(teamId: String?, teamName: String, teamImage: String?) {
        // A null id or image becomes an empty string, so the details map holds only non-null
        // strings.
        loadFragment(FragmentType.Team, Bundle().apply {
            putSerializable("teamDetails", hashMapOf("teamId" to (teamId ?: ""), "teamName" to teamName, "teamImage" to (teamImage ?: "")))
        })
    }

    override fun teamPicked(teamImageView: View, teamNameTextView: View, match: Match, isLocal: Boolean, forceFragmentReload: Boolean) {
        // isLocal picks the home side's id, name and shield; otherwise the visitor's are used.
        if (isLocal) teamPicked(match.localTeamId, match.localName(), match.localShieldUrl)
        else teamPicked(match.visitorTeamId, match.visitorName(), match.visitorShieldUrl)
    }

    override fun teamPicked(teamImageView: View, teamTextView: View, calendar: CalendarItem, isLocal: Boolean) {
        if (isLocal) teamPicked(calendar.localTeamId, calendar.localName(), calendar.localImageUrl)
        else teamPicked(calendar.visitorTeamId, calendar.visitorName(), calendar.visitorImageUrl)
    }

    override fun teamPicked(teamImageView: View, teamTextView: View, classification: Classification) {
        teamPicked(classification.id, classification.name(), classification.image)
    }

    /** Opens a player's screen. */
    private fun playerPicked(playerId: String, playerName: String, playerImage: String?) {
        // A null image becomes an empty string; the id and name are passed as given.
        loadFragment(FragmentType.Player, Bundle().apply {
            putSerializable("playerDetails", hashMapOf("playerId" to playerId, "playerName" to playerName, "playerImage" to (playerImage ?: "")))
        })
    }

    override fun playerPicked(playerImageView: View, playerTextView: View, sanction: PlayerSanction) =
        playerPicked(sanction.identifier, sanction.name(), sanction.image)

    override fun playerPicked(playerImageView: View, playerTextView: View, scorer: Scorer) =
        playerPicked(scorer.identifier, scorer.name(), scorer.image)

    override fun playerPicked(playerImageView: View, playerTextView: View, goalkeeper: Goalkeeper) =
        playerPicked(goalkeeper.identifier, goalkeeper.name(), goalkeeper.image)

    override fun playerPicked(playerImageView: View, playerTextView: View, admonition: Admonition) =
        playerPicked(admonition.identifier, admonition.name(), admonition.image)

    override fun teamPicked(teamImageView: View, teamTextView: View, sanction: PlayerSanction) =
        teamPicked(sanction.teamId, sanction.teamName ?: "", sanction.teamImage)

    override fun teamPicked(teamImageView: View, teamTextView: View, scorer: Scorer) =
        teamPicked(scorer.teamId, scorer.teamName(), scorer.teamImage)

    override fun teamPicked(teamImageView: View, teamTextView: View, goalkeeper: Goalkeeper) =
        teamPicked(goalkeeper.teamId, goalkeeper.teamName(), goalkeeper.teamImage)

    override fun teamPicked(teamImageView: View, teamTextView: View, admonition: Admonition) =
        teamPicked(admonition.teamId, admonition.teamName(), admonition.teamImage)

    override fun teamPicked(teamImageView: View, teamTextView: View, fairPlay: FairPlayTeam) =
        teamPicked(fairPlay.identifier, fairPlay.name(), fairPlay.image)

    override fun playerPicked(playerImageView: View, playerTextView: View, player: TeamMember) =
        playerPicked(player.identifier, player.name(), player.image)

    override fun stadiumPicked(stadiumImageView: View, stadiumTextView: View, team: Team) {
        // The stadium screen gets only the team's stadium identifier, as "stadiumId".
        loadFragment(FragmentType.Stadium, Bundle().apply { putString("stadiumId", team.stadiumIdentifier) })
    }

    /** The team's phone in the dialer; a team without one has nothing to dial. */
    override fun phonePressed(phone: String?) {
        // The number is only placed in the dialer with ACTION_DIAL, not called, so no call
        // permission is needed.
        if (!phone.isNullOrEmpty()) startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
    }

    override fun teamPicked(teamImageView: ImageView, teamTextView: TextView, team: PlayerTeam) =
        teamPicked(team.identifier, team.name(), team.image)

    override fun matchRecordPicked(localViews: List<View>, visitorViews: List<View>, resultsTextView: View, match: Match) {
        loadFragment(FragmentType.MatchRecord, Bundle().apply { putParcelable("selectedMatch", match) })
    }

    // ------------------------- Match record listeners -------------------------

    override fun playerPicked(imageView: ImageView, textView: TextView, player: Player) =
        playerPicked(player.identifier, player.name(), player.image)

    /** The record's button opens the official record of the match. */
    override fun officialRecordPicked(match: Match) {
        loadFragment(FragmentType.OfficialMatchRecord, Bundle().apply { putParcelable("selectedMatch", match) })
    }

    override fun stadiumPicked(stadiumImageView: View, stadiumTextView: View, match: Match) {
        // Here the stadium id comes from the match instead of from a team.
        loadFragment(FragmentType.Stadium, Bundle().apply { putString("stadiumId", match.stadiumId) })
    }

    override fun addMatchToCalendar(match: Match, matchDay: Int, groupName: String) {
        // A match without a date is not added; otherwise AddMatchToCalendarAction gets the date
        // along with the matchday and group name.
        match.matchDate()?.let { AddMatchToCalendarAction(it, this, match, matchDay, groupName).invoke() }
    }

    override fun shareMatch(viewHolder: MatchViewHolder, match: Match) {
        // Missing scores show as "-". A match with local result 2 and no visitor result fills
        // share_match_text with the local name, "2", "-" and the visitor name.
        ShareHelper.share(ShareType.Other, this, url = getString(R.string.share_match_text, match.localName(),
                match.localResult ?: "-", match.visitorResult ?: "-", match.visitorName()))
    }

    private fun registerReceivers() {
        // BackToRootReceiver is registered directly instead of through receive, but it is also
        // added to receivers, so onDestroy unregisters it.
        BackToRootReceiver(this).let {
            receivers.add(it)
            LocalBroadcastManager.getInstance(this).registerReceiver(it, IntentFilter("backToRoot"))
        }
        // "closeRightDrawer" optionally closes the right drawer first. An intent without a
        // FragmentType in "type" does only that.
        receive("jumpToSection") { intent ->
            if (intent.getBooleanExtra("closeRightDrawer", false)) {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(findViewById<View>(R.id.rightNavigationView))
            }
            (intent.getSerializableExtra("type") as? FragmentType)?.let { loadFragment(it) }
        }
        // Also sent by the right drawer's see-competition button in onCreate. The three ids are
        // copied as strings; a missing extra becomes null and is dropped by loadFragment's string
        // filter.
        receive("seeShortcut") { intent ->
            loadFragment(FragmentType.Competition, Bundle().apply {
                putString("competitionId", intent.getStringExtra("competitionId"))
                putString("phaseId", intent.getStringExtra("phaseId"))
                putString("groupId", intent.getStringExtra("groupId"))
            })
        }
        // Shares the app itself: its store link, built from packageName, with share_app_text as
        // the title. An intent without a ShareType does nothing.
        receive("sharePressed") { intent ->
            (intent.getSerializableExtra("shareType") as? ShareType)?.let { type ->
                val url = getString(R.string.app_store_url, packageName)
                ShareHelper.share(type, this, url = url, title = getString(R.string.share_app_text, getString(R.string.app_name)))
            }
        }
        // Opens an email to error_report_email with the notify_error subject and the intent's
        // "message" as its body, or an empty body when the message is absent.
        receive("notifyError") { intent ->
            ShareHelper.share(ShareType.Email, this, email = arrayOf(getString(R.string.error_report_email)),
                    subject = getString(R.string.notify_error), extra = intent.getStringExtra("message") ?: "")
        }
        receive("refreshLeftMenu") { refreshLeftMenu() }
        // Shows the "url" image full screen in a dialog with a black, no-title theme, loaded
        // through Glide; tapping the picture dismisses the dialog.
        receive("showPhotoView") { intent ->
            Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
                val photo = ImageView(this@MainActivity)
                setContentView(photo)
                Glide.with(this@MainActivity).load(intent.getStringExtra("url")).into(photo)
                photo.setOnClickListener { dismiss() }
            }.show()
        }
        // An intent without a ButtonsBarType in "type" is ignored.
        receive("buttonsBarItemClicked") { intent ->
            (intent.getSerializableExtra("type") as? ButtonsBarType)?.let { buttonsBarItemClicked(it) }
        }
        receive("buttonsBarNoItemsClicked") { loadFragment(FragmentType.Favourites) }
        // Updates the screen state for a type reported by broadcast, without any fragment
        // transaction: the type, header, drag rule and favourite star are set as for a screen
        // opened here.
        receive("broadCastFragmentIndexChange") { intent ->
            (intent.getSerializableExtra("type") as? FragmentType)?.let { type ->
                // The screen shown before this one, where leaving a stadium or player goes back to.
                if (fragmentType != type) previousType = fragmentType
                // A repeated report of the same type leaves previousType alone, so Team reported
                // twice keeps whatever came before Team.
                fragmentType = type
                // A screen that sets no header shows it empty, as at the start; the team, player and news item
                // set their text (before this runs), the team, player and a favourites tab their picture.
                if (type != FragmentType.Team && type != FragmentType.Player && type != FragmentType.NewDetails)
                    findViewById<TextView>(R.id.collapsingCenterTextView).text = ""
                if (type != FragmentType.Team && type != FragmentType.Player && type != FragmentType.Favourites)
                    findViewById<ImageView>(R.id.collapsingCenterImageView).setImageDrawable(null)
                setToolbarDrag(type)
                // The star that subscribes to the team or player shown.
                findViewById<View>(R.id.favouriteOrNotLottieAnimationView).visibility =
                        if (type == FragmentType.Team || type == FragmentType.Player) View.VISIBLE else View.GONE
            }
        }
        // A missing "show" extra hides the help button.
        receive("changeHelpVisibility") { intent ->
            findViewById<View>(R.id.helpButton).visibility = if (intent.getBooleanExtra("show", false)) View.VISIBLE else View.GONE
        }
        // While back is shown, the drawer indicator is off and the action bar shows the up arrow.
        // A missing "show" counts as false, which brings the drawer icon back.
        receive("changeBackVisibility") { intent ->
            showingBack = intent.getBooleanExtra("show", false)
            // toggle may be null, in which case only the action bar's up flag changes.
            toggle?.isDrawerIndicatorEnabled = !showingBack
            supportActionBar?.setDisplayHomeAsUpEnabled(showingBack)
            // Home-as-up turned off drops the ☰ icon the indicator just set: the toggle sets it again.
            toggle?.syncState()
        }
    }
}
