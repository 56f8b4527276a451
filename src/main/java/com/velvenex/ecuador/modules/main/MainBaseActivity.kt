/*
 * Hosts a main screen with two navigation drawers: the left one shows login state for a Twitter or
 * iSquad account plus share buttons, and the right one holds favourite shortcuts and a cascading
 * selector that narrows season, modality, competition, phase and group. Most state lives in
 * MainViewModel, whose LiveData results reach the observers registered in setUpObservers. Those
 * observers update the drawers, store the iSquad login in preferences, or broadcast intents such
 * as "refreshLeftMenu". Each selector pick clears everything below it, collapses any open selector
 * with a height animation, and then fills and expands the next level. A drawer listener shrinks
 * and shifts the content while either drawer slides and restores the recorded size when it closes,
 * so intialSetUp has to run before the drawers are used.
 */
package com.velvenex.ecuador.modules.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.ColorFilter
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemInterface
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemType
import com.velvenex.ecuador.custom.competitionselector.CompetitionSelectorItemView
import com.velvenex.ecuador.entities.Competition
import com.velvenex.ecuador.entities.Group
import com.velvenex.ecuador.entities.ISpotClientDataMenuItem
import com.velvenex.ecuador.entities.ISpotClientDataResponse
import com.velvenex.ecuador.entities.IsquadLogin
import com.velvenex.ecuador.entities.Modality
import com.velvenex.ecuador.entities.Phase
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Season
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ShareType
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.base.BaseActivity
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.twitter.sdk.android.core.models.User
import info.hoang8f.android.segmented.SegmentedGroup
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.view.LayoutInflater
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import studio.carbonylgroup.textfieldboxes.ExtendedEditText

/**
 * Implements CompetitionSelectorItemInterface so that each CompetitionSelectorItemView can report
 * opened, closed, cannotOpen and the five selection callbacks back to this activity, which owns
 * the cross-level state.
 */
open class MainBaseActivity() : BaseActivity(), CompetitionSelectorItemInterface {

    /**
     * Click handler for the Twitter login entry. It starts Twitter authorization through the
     * activity's TwitterAuthClient, which stays null until initLeftData has run, so a click before
     * that does nothing.
     */
    class TwitterLoginListener(val activity: MainBaseActivity) : View.OnClickListener {
        override fun onClick(p0: View?) {
            activity.mTwitterAuthClient?.authorize(activity, object: Callback<TwitterSession>(){
                override fun success(result: Result<TwitterSession>) {
                    result?.let {
                        // Only the user id is passed on; the profile then reaches
                        // twitterUserDataObserver through viewModel.userDataLiveData, and that
                        // observer updates the left drawer.
                        activity.viewModel.userData(it.data.userId)
                    }

                }

                override fun failure(e: TwitterException) {
                }

            })
        }
    }

    object GroupSelectedCallback :()-> Unit {
        override fun invoke() {

        }

    }

    /**
     * Invoked with a tapped favourite shortcut. It points RestRepository at the shortcut's season
     * first, so that receivers of the broadcast work against that season's data.
     */
    class ShortcutSelectedListener(val activity: MainBaseActivity) : (FavouriteShortcut) -> Unit {
        override fun invoke(selectedShortcut: FavouriteShortcut) {
            RestRepository.getInstance().seasonSelected(selectedShortcut.seasonId)
            val i = Intent("seeShortcut")
            i.putExtra("competitionId", selectedShortcut.competitionId)
            i.putExtra("phaseId", selectedShortcut.phaseId)
            // A shortcut without a group sends the string "-1", and every groupId is sent as a
            // String while the other ids keep their own types.
            i.putExtra("groupId", (selectedShortcut.groupId?:-1L).toString())
            i.putExtra("fromDatabase", true)
            // The "seeShortcut" action and its extras form a contract with whatever local receiver
            // handles the navigation; fromDatabase is always true here.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(i)
            // Closes the right drawer so the content the receiver shows becomes visible.
            activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(activity.findViewById(R.id.rightNavigationView))
        }
    }

    /**
     * Maps the competitions LiveData onto the selector. LOADING shows spinners, SUCCESS fills the
     * competition level filtered by the modality the request was made for, and ERROR routes
     * through ErrorManagementHelper.
     */
    class CompetitionsObserver(val activity: MainBaseActivity) : Observer<Resource<List<Competition>>> {
        override fun onChanged(it: Resource<List<Competition>>) {
            when (it.status) {
                Resource.Status.LOADING -> {
                    // Passing MODALITY's value makes showLoading flag every selector level whose
                    // type value is at or above it, not only the modality selector.
                    activity.showLoading(CompetitionSelectorItemType.MODALITY.value)
                }
                Resource.Status.SUCCESS -> {
                    activity.hideLoading(CompetitionSelectorItemType.MODALITY.value)
                    it.data?.let {
                        // The modality id stored in the view model with the request is used here,
                        // so a response is filtered by the modality that was current when it was
                        // requested.
                        activity.competitionsRetrieved(it, activity.viewModel.competitionsModalityId)
                    }
                }
                Resource.Status.ERROR -> {
                    activity.hideLoading(CompetitionSelectorItemType.MODALITY.value)
                    // Retry repeats the last request with the season, previous label and modality
                    // stored in the view model. Back puts the earlier season label
                    // (competitionsPrevious) back into the season selector and reopens it, undoing
                    // the visible season change.
                    ErrorManagementHelper.instance.manageError(activity, it.exception, error = ErrorHelper.competitionsError(null), retry = {
                        activity.viewModel.competitions(activity.viewModel.competitionsSeasonId, activity.viewModel.competitionsPrevious, activity.viewModel.competitionsModalityId)
                    }, back = {
                        activity.findViewById<CompetitionSelectorItemView>(R.id.seasonsSelectorItem).findViewById<TextView>(R.id.valueTextView).text = activity.viewModel.competitionsPrevious
                        activity.findViewById<CompetitionSelectorItemView>(R.id.seasonsSelectorItem).open()
                    })
                }
            }
        }
    }

    class InitLeftDataListener(val activity: MainBaseActivity) : View.OnClickListener {
        /**
         * Each click closes the left drawer, inflates a new login modal and adds it over the
         * fragment container. The modal is replaced in modalIsquad, so observers later remove only
         * the latest instance.
         */
        override fun onClick(p0: View?) {
            activity.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(activity.findViewById(R.id.navigationView))
            val inflater = LayoutInflater.from(activity)
            // The content layout is passed only to generate layout params; attachToRoot is false,
            // and the view is added to fragmentContainer on the next line.
            activity.modalIsquad = inflater.inflate(R.layout.modal_login_tv, activity.findViewById<CoordinatorLayout>(R.id.content), false)
            activity.findViewById<FrameLayout>(R.id.fragmentContainer).addView(activity.modalIsquad)
            activity.modalIsquad.findViewById<RelativeLayout>(R.id.btnValidar).setOnClickListener {
                // Both fields must be non-empty before loginIsquad is called; the result arrives
                // in loginIsquadDataObserver. If either field is empty an alert is shown and
                // nothing is sent.
                if (activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editUsuario).text.toString() != "" && activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editPassword).text.toString() != "") {
                    activity.viewModel.loginIsquad(activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editUsuario).text.toString(), activity.modalIsquad.findViewById<ExtendedEditText>(R.id.editPassword).text.toString())
                } else {
                    DialogHelper.instance.showOKAlert(activity, R.string.ups, R.string.error_register_param, R.drawable.ic_warning_circle)
                }
            }
            // Closing by the button only detaches the modal view; no login state changes.
            activity.modalIsquad.findViewById<ImageView>(R.id.btnClose).setOnClickListener {
                activity.findViewById<FrameLayout>(R.id.fragmentContainer).removeView(activity.modalIsquad)
            }
        }
    }

    /**
     * Posted from intialSetUp to run after the first layout pass. It records the content size that
     * onDrawerClosed restores, and sets the left drawer content's top margin.
     */
    class InitialSetUpRunnable(val activity: MainBaseActivity) : Runnable {
        override fun run() {
            activity.contentHeight = activity.findViewById<CoordinatorLayout>(R.id.content).height
            activity.contentWidth = activity.findViewById<CoordinatorLayout>(R.id.content).width

            // post already runs on the main thread, so runOnUiThread executes this block
            // immediately rather than queueing it.
            activity.runOnUiThread {
                // Top margin of the left drawer content is half of 28% of the drawer height
                val newTopDrawerHeight = activity.findViewById<DrawerLayout>(R.id.drawerLayout).height - (0.28f * activity.findViewById<DrawerLayout>(R.id.drawerLayout).height).toInt()
                val params = activity.findViewById<View>(R.id.leftInclude).layoutParams as ConstraintLayout.LayoutParams
                // Example: a drawer height of 2000 gives newTopDrawerHeight 1440 and a margin of
                // 280. That equals the top margin onDrawerSlide gives the shrunk content at
                // slideOffset 1, so the left content lines up with the content's top edge.
                params.topMargin = (activity.findViewById<DrawerLayout>(R.id.drawerLayout).height - newTopDrawerHeight) / 2
                activity.findViewById<View>(R.id.leftInclude).layoutParams = params
            }
        }
    }
    /**
     * Height in pixels added per list row when a selector expands; it stays 0 until the background
     * block in initRightData has read the dimension.
     */
    private var recyclerItemHeight = 0
    /**
     * Holds the most recently inflated iSquad login modal. It must have been inflated by
     * InitLeftDataListener before loginIsquadDataObserver removes it.
     */
    lateinit var modalIsquad: View
    /**
     * Filled by refreshLocalData from the database each time the right drawer opens, and handed to
     * shortcutsAdapter.
     */
    lateinit var favouriteShortcuts: List<FavouriteShortcut>
    var mTwitterAuthClient: TwitterAuthClient? = null
    /**
     * Read in onBackPressed when popping from a Stadium or Player fragment, so it must be assigned
     * before such a pop.
     */
    lateinit var previousType: FragmentType
    /**
     * Competitions currently offered in the competition selector, already filtered by modality.
     * Null means nothing has been loaded for the current season and modality, which cannotOpen
     * reports as an error.
     */
    private var competitions: List<Competition>? = null
    private var modalities: List<Modality>? = null
    private var phases: List<Phase>? = null
    private var groups: List<Group>? = null
    /**
     * Loaded on a background thread by initRightData; its size sets how far the season selector
     * expands.
     */
    var seasons: List<Season>? = null
    var selectedGroup: Group? = null
    /**
     * Must be assigned before the right drawer first opens, because refreshLocalData writes into
     * it.
     */
    lateinit var shortcutsAdapter: RightShortcutsAdapter

    // Views of the activity layout
    private val drawerLayout: DrawerLayout get() = findViewById(R.id.drawerLayout)
    /**
     * Each view property runs findViewById on every access, so none of them is cached and each
     * reflects the current layout.
     */
    private val contentLayout: CoordinatorLayout get() = findViewById(R.id.content)
    private val navigationView: NavigationView get() = findViewById(R.id.navigationView)
    private val rightNavigationView: NavigationView get() = findViewById(R.id.rightNavigationView)
    private val leftByVelvenexContent: LinearLayout get() = findViewById(R.id.leftByVelvenexContent)
    private val rightByVelvenexContent: LinearLayout get() = findViewById(R.id.rightByVelvenexContent)
    private val rightLottieBandAnimationView: LottieAnimationView get() = findViewById(R.id.rightLottieBandAnimationView)
    private val leftLottieBandAnimationView: LottieAnimationView get() = findViewById(R.id.leftLottieBandAnimationView)
    private val addToShortcutsLottieView: LottieAnimationView get() = findViewById(R.id.addToShortcutsLottieView)
    private val fragmentContainer: FrameLayout get() = findViewById(R.id.fragmentContainer)
    private val leftUserLevelTextView: TextView get() = findViewById(R.id.leftUserLevelTextView)
    private val leftUserNameTextView: TextView get() = findViewById(R.id.leftUserNameTextView)
    private val leftUserLogOutImageView: ImageView get() = findViewById(R.id.leftUserLogOutImageView)
    private val leftUserImageView: ImageView get() = findViewById(R.id.leftUserImageView)
    private val twitterLoginTextView: TextView get() = findViewById(R.id.twitterLoginTextView)
    private val twitterLoginImageView: ImageView get() = findViewById(R.id.twitterLoginImageView)
    private val iSquadLoginTextView: TextView get() = findViewById(R.id.iSquadLoginTextView)
    private val iSquadLoginImageView: ImageView get() = findViewById(R.id.iSquadLoginImageView)
    private val slidingRightButton: ImageView get() = findViewById(R.id.slidingRightButton)
    private val helpButton: ImageView get() = findViewById(R.id.helpButton)
    private val toolbarLogo: ImageView get() = findViewById(R.id.toolbarLogo)
    private val leftAppNameTextView: TextView get() = findViewById(R.id.leftAppNameTextView)
    private val leftByVelvenex: ImageView get() = findViewById(R.id.leftByVelvenex)
    private val rightSegmentedControl: SegmentedGroup get() = findViewById(R.id.rightSegmentedControl)
    private val manageShortcutsButton: TextView get() = findViewById(R.id.manageShortcutsButton)
    private val seeCompetitionButton: TextView get() = findViewById(R.id.seeCompetitionButton)
    private val seasonsSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.seasonsSelectorItem)
    private val modalitiesSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.modalitiesSelectorItem)
    private val competitionsSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.competitionsSelectorItem)
    private val phasesSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.phasesSelectorItem)
    private val groupsSelectorItem: CompetitionSelectorItemView get() = findViewById(R.id.groupsSelectorItem)
    private val addToShortcutsTextView: TextView get() = findViewById(R.id.addToShortcutsTextView)
    private val rightAppNameTextView: TextView get() = findViewById(R.id.rightAppNameTextView)
    private val rightByVelvenex: ImageView get() = findViewById(R.id.rightByVelvenex)
    private val toolbar: Toolbar get() = findViewById(R.id.toolbar)
    private val appBarLayout: AppBarLayout get() = findViewById(R.id.appBarLayout)
    private val facebookShareImageView: ImageView get() = findViewById(R.id.facebookShareImageView)
    private val twitterShareImageView: ImageView get() = findViewById(R.id.twitterShareImageView)
    private val whatsappShareImageView: ImageView get() = findViewById(R.id.whatsappShareImageView)
    private val emailShareImageView: ImageView get() = findViewById(R.id.emailShareImageView)
    private val otherShareImageView: ImageView get() = findViewById(R.id.otherShareImageView)

    /**
     * Implemented by fragments that want a say in back navigation. Returning true lets the
     * activity perform its default back step; returning false consumes the press.
     */
    interface IOnBackPressed {
        fun onBackPressed(showingBack: Boolean): Boolean
    }

    /**
     * Applies a fetched Twitter profile to the left drawer. It shows the user views and hides both
     * login entries, which is the mirror of what the logout click does.
     */
    private val twitterUserDataObserver = Observer<Resource<User>> { resource ->
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                resource.data?.let { resource ->
                    leftUserLevelTextView.visibility = View.VISIBLE
                    leftUserNameTextView.visibility = View.VISIBLE
                    leftUserLevelTextView.visibility = View.VISIBLE
                    leftUserLogOutImageView.visibility = View.VISIBLE
                    leftUserImageView.visibility = View.VISIBLE
                    twitterLoginTextView.visibility = View.GONE
                    twitterLoginImageView.visibility = View.GONE
                    iSquadLoginTextView.visibility = View.GONE
                    iSquadLoginImageView.visibility = View.GONE

                    // A default user drawable is shown while loading and on failure, and the image
                    // is cropped to a circle.
                    val options = RequestOptions()
                        .error(R.drawable.default_user)
                        .placeholder(R.drawable.default_user)
                        .apply(RequestOptions.circleCropTransform())

                    // String.replace swaps every occurrence of "normal" in the https profile image
                    // URL for "bigger", not only the last path segment.
                    Glide.with(this).load(
                            resource.profileImageUrlHttps.replace(
                                "normal",
                                "bigger"
                            )
                        ).apply(options).into(leftUserImageView)

                    // The level text view shows the screen name prefixed with "@", and the name
                    // view shows the display name.
                    leftUserLevelTextView.text = "@${resource.screenName}"
                    leftUserNameTextView.text = resource.name
                }
            }
            else -> {}
        }
    }


    /**
     * On success it only broadcasts "refreshLeftMenu" locally, so a receiver can rebuild the left
     * menu. Other statuses are ignored.
     */
    private val clientDataObserver =
        Observer<Resource<ISpotClientDataResponse>> { resource ->
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    val intent =
                        Intent("refreshLeftMenu")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(
                        intent
                    )
                }
                else -> {}
            }
        }


    /**
     * Handles the result of loginIsquad. On success it shows the user and persists the login so
     * that initLeftData can restore it on the next start. In every non-loading outcome the modal
     * is removed.
     */
    private val loginIsquadDataObserver = Observer<Resource<IsquadLogin>> { resource ->
        when (resource.status) {
            Resource.Status.SUCCESS -> {
                resource.data?.let { resource ->
                    cargarLoginIsquad(resource)

                    // The login object is stored as JSON under "loginIsquadUser"; initLeftData
                    // parses it back with Gson into IsquadLogin, so the two must stay compatible.
                    val gson = Gson()
                    val json = gson.toJson(resource)
                    val editor: SharedPreferences.Editor =
                        getPrefs(this).edit()
                    editor.putString(
                        "loginIsquadUser",
                        json
                    )
                    editor.apply()

                    // Removed only after the preferences write is queued; apply writes
                    // asynchronously.
                    fragmentContainer.removeView(modalIsquad)
                }
            }
            // On failure the modal is closed before the alert, so the user has to open it again to
            // retry.
            Resource.Status.ERROR -> {
                fragmentContainer.removeView(modalIsquad)
                DialogHelper.getInstance().showOKAlert(
                    this, R.string.ups,
                    R.string.error_login_isquad, R.drawable.ic_warning_circle
                )
            }
            else -> {}
        }
    }

    /**
     * Set when the right drawer should open once the left one finishes closing; onDrawerClosed
     * consumes and resets it.
     */
    var shouldOpenRight = false
    var selectedModality: Modality? = null
    var selectedPhase: Phase? = null
    var selectedCompetition: Competition? = null
    var selectedSeason: Season? = null
    var fragmentType: FragmentType = FragmentType.Home

    /**
     * The view model is obtained lazily from the activity scope, so selection flags such as
     * checkBoxIsOn, isReversed and hasBeenRecreated outlive a recreation of the activity.
     */
    val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }

    /**
     * Binds all observers to this activity's lifecycle. Call it once: each call creates a new
     * CompetitionsObserver, and a second call would handle every competitions result twice.
     */
    fun setUpObservers() {
        viewModel.competitionsLiveData.observe(this, CompetitionsObserver(this))
        viewModel.subscribeToCompetitionLiveData.observe(this,subscribeToCompetitionObserver)
        viewModel.userDataLiveData.observe(this, twitterUserDataObserver)
        viewModel.clientDataLiveData.observe(this, clientDataObserver)
        viewModel.loginIsquadDataLiveData.observe(this, loginIsquadDataObserver)
    }

    /**
     * Created in intialSetUp. Until then themeManagement skips tinting the drawer arrow because of
     * the null-safe access.
     */
    var toggle: ActionBarDrawerToggle? = null

    /**
     * Colours the chrome, buttons, selectors and shortcut animation for the dark or light theme
     * reported by ThemeHelper. The two branches set the same views with their colours swapped in
     * most places.
     */
    fun themeManagement() {

        val black = ContextCompat.getColor(this, R.color.almostBlack)
        val gray = ContextCompat.getColor(this, R.color.almostGray)

        // In the dark branch the shortcut check animation uses check_animation, and in the light
        // branch check_animation_light. updateCheckbox later overrides the animation's colours
        // with a filter anyway.
        if (ThemeHelper.isDark(this)) {
            contentLayout.setBackgroundResource(R.drawable.black_background)
            drawerLayout.setBackgroundResource(R.drawable.main)
            toggle?.drawerArrowDrawable?.color = gray
            DrawableCompat.setTint(slidingRightButton.drawable, gray)
            DrawableCompat.setTint(helpButton.drawable, gray)
            toolbarLogo.setImageResource(R.drawable.logo_white_letters)
            leftAppNameTextView.setTextColor(gray)
            DrawableCompat.setTint(leftByVelvenex.drawable, gray)

            rightSegmentedControl.setTintColor(gray, black)
            manageShortcutsButton.setTextColor(gray)
            manageShortcutsButton.setBackgroundColor(black)
            seeCompetitionButton.setTextColor(gray)
            seeCompetitionButton.setBackgroundColor(black)

            seasonsSelectorItem.setLightMode(false)
            modalitiesSelectorItem.setLightMode(false)
            competitionsSelectorItem.setLightMode(false)
            phasesSelectorItem.setLightMode(false)
            groupsSelectorItem.setLightMode(false)

            addToShortcutsTextView.setTextColor(gray)
            // setAnimation replaces the loaded composition, so calling this after updateCheckbox
            // has played may reset the checkbox's visible state.
            addToShortcutsLottieView.setAnimation(R.raw.check_animation)

            rightAppNameTextView.setTextColor(gray)
            DrawableCompat.setTint(rightByVelvenex.drawable, gray)

        } else {
            contentLayout.setBackgroundResource(R.drawable.light_background)
            drawerLayout.setBackgroundResource(R.drawable.main_light)
            toggle?.drawerArrowDrawable?.color = black
            DrawableCompat.setTint(slidingRightButton.drawable, black)
            DrawableCompat.setTint(helpButton.drawable, black)
            toolbarLogo.setImageResource(R.drawable.logo_black_letters)
            findViewById<TextView>(R.id.collapsingCenterTextView).setTextColor(black)
            leftAppNameTextView.setTextColor(black)
            DrawableCompat.setTint(leftByVelvenex.drawable, black)

            rightSegmentedControl.setTintColor(black, gray)
            manageShortcutsButton.setTextColor(black)
            manageShortcutsButton.setBackgroundColor(gray)
            seeCompetitionButton.setTextColor(gray)
            seeCompetitionButton.setBackgroundColor(black)

            seasonsSelectorItem.setLightMode(true)
            modalitiesSelectorItem.setLightMode(true)
            competitionsSelectorItem.setLightMode(true)
            phasesSelectorItem.setLightMode(true)
            groupsSelectorItem.setLightMode(true)

            addToShortcutsTextView.setTextColor(black)
            addToShortcutsLottieView.setAnimation(R.raw.check_animation_light)

            rightAppNameTextView.setTextColor(black)
            DrawableCompat.setTint(rightByVelvenex.drawable, black)
        }
    }

    /**
     * Installs the toolbar as the action bar, wires the drawer toggle and the slide listener, and
     * schedules the size capture that onDrawerClosed relies on. The navigation click handler set
     * at the end replaces the toggle's default one.
     */
    fun intialSetUp() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false);
        toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.drawer_opened, R.string.drawer_opened
        )
        // The toggle was just constructed, so this branch is always taken.
        if (null != toggle) {
            drawerLayout.addDrawerListener(toggle!!)
            toggle!!.syncState()
            // The toolbar gets a plain DrawerArrowDrawable as its navigation icon, and the
            // toggle's indicator is then switched off and on again.
            toolbar.navigationIcon = DrawerArrowDrawable(this)
            toggle!!.setDrawerIndicatorEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            toggle!!.setDrawerIndicatorEnabled(true)
            // A transparent scrim and zero elevation mean no shade or shadow is drawn over the
            // content while simpleDrawerListener shrinks and shifts it.
            drawerLayout.setScrimColor(resources.getColor(android.R.color.transparent));
            drawerLayout.drawerElevation = 0f

            drawerLayout.addDrawerListener(simpleDrawerListener)

            // Remember the original content size so it can be restored when a drawer closes
            // Posted so it reads the size after the first layout pass; read directly, height and
            // width would still be 0. The restore in onDrawerClosed depends on these values.
            contentLayout.post(InitialSetUpRunnable(this))
        }

        // While showingBack is true the navigation icon acts as back. Otherwise it toggles only
        // the left drawer; the right drawer is opened elsewhere.
        toolbar.setNavigationOnClickListener {
            if (showingBack) {
                onBackPressed()
            } else {
                if (drawerLayout.isDrawerOpen(navigationView)) {
                    drawerLayout.closeDrawer(navigationView)
                } else {
                    drawerLayout.openDrawer(navigationView)
                }
            }
        }
    }

    /**
     * True until the first expandAppToolbar call, so the first change is applied without
     * animation.
     */
    private var firstExpand: Boolean = true
    /**
     * Expands or collapses the app bar. The first call snaps to the state, and every later call
     * animates.
     */
    fun expandAppToolbar(show: Boolean) {
        appBarLayout.setExpanded(show, !firstExpand)
        firstExpand = false
    }

    /**
     * Fills the left drawer: the version label, the Twitter and iSquad login entries, any restored
     * login, logout, and the five share buttons.
     */
    fun initLeftData() {
        val pInfo: PackageInfo
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
            leftAppNameTextView.text =
                String.format(getString(R.string.app_name_with_version), pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            leftAppNameTextView.text = ""
        }

        // The auth client is created here; TwitterLoginListener relies on it being non-null.
        mTwitterAuthClient = TwitterAuthClient()
        // The modal is inflated on each click and removed again by loginIsquadDataObserver.
        iSquadLoginTextView.setOnClickListener(InitLeftDataListener(this))
        // Login results come back through viewModel.userData into twitterUserDataObserver.
        twitterLoginTextView.setOnClickListener(TwitterLoginListener(this))
        // Captured once at setup; the logout click below checks this captured value, not the
        // session current at click time.
        val twitterSession = TwitterCore.getInstance().sessionManager.activeSession

        val loginIsquadUser = getPrefs(this).getString(
            "loginIsquadUser",
            null
        )
        // A stored iSquad login takes priority: when both exist, no Twitter profile is requested.
        if (null != loginIsquadUser) {
            val gson = Gson()
            val jsonLoginIsquadUser: IsquadLogin = gson.fromJson(loginIsquadUser, IsquadLogin::class.java)
            cargarLoginIsquad(jsonLoginIsquadUser)
        } else if (twitterSession != null) {
            viewModel.userData(twitterSession.userId)
        }

        // Logout clears the captured Twitter session if there was one and always drops the stored
        // iSquad login, then returns the drawer to its logged-out layout.
        leftUserLogOutImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (twitterSession != null) {
                    TwitterCore.getInstance().sessionManager.clearActiveSession()
                }
                val editor: SharedPreferences.Editor =
                    getPrefs(this@MainBaseActivity).edit()
                editor.remove(
                    "loginIsquadUser"
                )
                editor.apply()

                leftUserImageView.visibility = View.GONE
                leftUserLogOutImageView.visibility = View.GONE
                leftUserNameTextView.visibility = View.GONE
                leftUserLevelTextView.visibility = View.GONE

                twitterLoginTextView.visibility = View.VISIBLE
                twitterLoginImageView.visibility = View.VISIBLE
                iSquadLoginTextView.visibility = View.VISIBLE
                iSquadLoginImageView.visibility = View.VISIBLE
            }
        })

        // Each share button broadcasts "sharePressed" with its ShareType under "shareType"; the
        // buttons differ only in that extra.
        facebookShareImageView.setOnClickListener {
            val intent = Intent("sharePressed")
            intent.putExtra(
                "shareType",
                ShareType.Facebook
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }

        twitterShareImageView.setOnClickListener {
            val intent = Intent("sharePressed")
            intent.putExtra(
                "shareType",
                ShareType.Twitter
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }

        whatsappShareImageView.setOnClickListener {
            val intent = Intent("sharePressed")
            intent.putExtra(
                "shareType",
                ShareType.Whatsapp
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }

        emailShareImageView.setOnClickListener {
            val intent = Intent("sharePressed")
            intent.putExtra(
                "shareType",
                ShareType.Email
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }

        otherShareImageView.setOnClickListener {
            val intent = Intent("sharePressed")
            intent.putExtra(
                "shareType",
                ShareType.Other
            )
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }

    /**
     * Shows an iSquad user in the same views the Twitter observer uses. The last name goes into
     * the level text view and the first name into the name view.
     */
    private fun cargarLoginIsquad(user: IsquadLogin) {
        leftUserLevelTextView.visibility = View.VISIBLE
        leftUserNameTextView.visibility = View.VISIBLE
        leftUserLevelTextView.visibility = View.VISIBLE
        leftUserLogOutImageView.visibility = View.VISIBLE
        leftUserImageView.visibility = View.VISIBLE
        twitterLoginTextView.visibility = View.GONE
        twitterLoginImageView.visibility = View.GONE
        iSquadLoginTextView.visibility = View.GONE
        iSquadLoginImageView.visibility = View.GONE

        val options = RequestOptions()
            .error(R.drawable.default_user)
            .placeholder(R.drawable.default_user)
            .apply(RequestOptions.circleCropTransform())

        Glide.with(this).load(user.urlFoto).apply(options).into(leftUserImageView)

        leftUserLevelTextView.text = user.apellidos
        leftUserNameTextView.text = user.nombre
    }

    /**
     * Builds the left menu model on the IO dispatcher. It returns fixed entries around the
     * client's lateral menu items: five leading entries, then the items, then six trailing ones.
     * Example: two items yield 11 + 2 = 13 entries; a null item list yields 11.
     */
    suspend fun leftMenuItems(): List<ISpotClientDataMenuItem> {
        var result = mutableListOf<ISpotClientDataMenuItem>()
        withContext(Dispatchers.IO) {
            val listItems =
                RestRepository.getInstance().iSpotClientData?.lateralMenuItems()
            // Every fixed entry has the id "0". Only header0 and header4 are flagged as headers;
            // the rest are plain rows.
            val header0 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.app_name).capitalize(),
                null
            )
            header0.header = true
            val header1 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_0).capitalize(),
                null
            )
            val header2 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_1).capitalize(),
                null
            )
            val header3 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_6).capitalize(),
                null
            )
            val section7 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_7).capitalize(),
                null
            )
            // section7 sits just before the client items. Its bottom line shows only when at least
            // one item follows.
            section7.bottomVisible = false
            val header4 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.rrss_settings).capitalize(),
                null
            )
            header4.header = true
            val header5 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_9).capitalize(),
                null
            )
            val section10 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_11).capitalize(),
                null
            )
            val section11 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_12).capitalize(),
                null
            )
            val section12 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_14).capitalize(),
                null
            )
            val section13 = ISpotClientDataMenuItem(
                "0",
                getString(R.string.section_15).capitalize(),
                null
            )

            // A non-null but empty list still takes this branch and produces the same 11 fixed
            // entries as the null case.
            listItems?.let {
                if (!listItems.isEmpty()) {
                    section7.bottomVisible = true
                }
                result = mutableListOf(
                    header0, header1, header2,
                    header3, section7
                )

                // The last client item hides its bottom line and every item's name is upper-cased
                // in place, so the shared item objects held by iSpotClientData are modified too.
                listItems.forEachIndexed { index, item ->
                    if (index == listItems.size - 1) {
                        item.bottomVisible = false
                    }
                    item.name = item.name.toUpperCase()
                    result.add(item)
                }
                result.addAll(
                    listOf(
                        header4, header5, section10,
                        section11, section12, section13
                    )
                )
            } ?: kotlin.run {
                // With no client data the fixed entries keep their order, and section7 keeps its
                // bottom line hidden.
                result = mutableListOf(
                    header0, header1, header2,
                    header3, section7, header4,
                    header5, section10, section11,
                    section12, section13
                )
            }
        }
        return result
    }

    /**
     * Linear scan of the back stack, comparing each entry's name with the tag; an empty back stack
     * returns false.
     */
    fun containsFragment(tag: String): Boolean {
        for (i in 0 until supportFragmentManager.backStackEntryCount) {
            val entry = supportFragmentManager.getBackStackEntryAt(i)
            if (entry.name == tag) {
                return true
            }
        }
        return false
    }

    /**
     * With one or no back stack entries the task moves to the background instead of popping, so
     * the last fragment is never removed by back.
     */
    override fun onBackPressed() {
        // Obtener el contenido del contenedor de fragmentos
        val focusedFragment = supportFragmentManager.findFragmentById(R.id.fragmentContainer)

        // Verificar si el fragmento enfocado implementa la interfaz
        if (focusedFragment is IOnBackPressed) {
            // Intenta llamar al metodo onBackPressed del fragmento enfocado
            if (focusedFragment.onBackPressed(showingBack)) {
                // Si el fragmento lo permite, ejecuta la logica predeterminada
                if (supportFragmentManager.backStackEntryCount > 1) {
                    // When the fragment returns false, nothing happens at all.
                    super.onBackPressed()
                } else {
                    // moveTaskToBack(true) sends the whole task to the background without
                    // finishing the activity.
                    moveTaskToBack(true)
                }
            }
        } else {
            // Si el fragmento enfocado no implementa la interfaz, ejecuta la logica predeterminada
            if (supportFragmentManager.backStackEntryCount > 1) {
                // popBackStackImmediate finishes the pop before the broadcast below is sent.
                supportFragmentManager.popBackStackImmediate()
                // Only when leaving a Stadium or Player fragment, listeners are told to switch
                // back to previousType; fragmentType itself is not updated here.
                if (fragmentType == FragmentType.Stadium || fragmentType == FragmentType.Player) {
                    val intent = Intent("broadCastFragmentIndexChange")
                    intent.putExtra("type", previousType )
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
                }
            } else {
                moveTaskToBack(true)
            }
        }
    }

    /**
     * Sets the right drawer's version label, then loads seasons, modalities and the two selector
     * dimensions on the IO dispatcher. Any selector expansion that runs before that block finishes
     * uses zero heights.
     */
    fun initRightData() {
        val pInfo: PackageInfo
        try {
            pInfo = packageManager.getPackageInfo(packageName, 0)
            rightAppNameTextView.text =
                String.format(getString(R.string.app_name_with_version), pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            rightAppNameTextView.text = ""
        }

        // GlobalScope is not tied to the activity lifecycle, so this block runs to completion even
        // if the activity is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            seasons = RestRepository.getInstance().seasons
            modalities = RestRepository.getInstance().modalities

            itemHeight =
                resources.getDimensionPixelSize(R.dimen.competition_selector_item_height)
            recyclerItemHeight =
                resources.getDimensionPixelSize(R.dimen.competition_selector_recycler_item_height)
        }
    }

    /**
     * Height in pixels of a collapsed selector row; the expanded height adds recyclerItemHeight
     * per list entry.
     */
    private var itemHeight = 0

    /**
     * Registers this activity as the callback target of each selector level. Only the season level
     * starts with data, and the modality level stays hidden.
     */
    fun setUpCompetitionSelector() {
        groupsSelectorItem.initialSetup(this, CompetitionSelectorItemType.GROUP)
        phasesSelectorItem.initialSetup(this, CompetitionSelectorItemType.PHASE)
        competitionsSelectorItem.initialSetup(this, CompetitionSelectorItemType.COMPETITION)
        modalitiesSelectorItem.initialSetup(this, CompetitionSelectorItemType.MODALITY)
        // The seasons are read from RestRepository on the calling thread, so the selector gets
        // whatever the repository holds at that moment.
        seasonsSelectorItem.initialSetup(this, CompetitionSelectorItemType.SEASON, RestRepository.getInstance().seasons)
        modalitiesSelectorItem.visibility = View.GONE
    }

    /**
     * Collapses any expanded selector first, then expands the requested one to itemHeight plus one
     * row per entry. Example: with itemHeight 100, recyclerItemHeight 80 and 4 phases, the phase
     * selector grows to 420. A null list expands to itemHeight only.
     */
    override fun opened(type: CompetitionSelectorItemType) {
        hideAll {
            when (type) {
                CompetitionSelectorItemType.SEASON -> {
                    showOrHide(
                        seasonsSelectorItem,
                        itemHeight + (seasons?.size ?: 0) * recyclerItemHeight,
                        null
                    )
                    seasonsSelectorItem.open()
                }
                CompetitionSelectorItemType.MODALITY -> {
                    showOrHide(
                        modalitiesSelectorItem,
                        itemHeight + (modalities?.size ?: 0) * recyclerItemHeight,
                        null
                    )
                    modalitiesSelectorItem.open()
                }
                CompetitionSelectorItemType.COMPETITION -> {
                    showOrHide(
                        competitionsSelectorItem,
                        itemHeight + (competitions?.size ?: 0) * recyclerItemHeight,
                        null
                    )
                    competitionsSelectorItem.open()
                }
                CompetitionSelectorItemType.PHASE -> {
                    showOrHide(
                        phasesSelectorItem,
                        itemHeight + (phases?.size ?: 0) * recyclerItemHeight,
                        null
                    )
                    phasesSelectorItem.open()
                }
                CompetitionSelectorItemType.GROUP -> {
                    showOrHide(
                        groupsSelectorItem,
                        itemHeight + (groups?.size ?: 0) * recyclerItemHeight,
                        null
                    )
                    groupsSelectorItem.open()
                }
            }
        }
    }

    /**
     * Animates the reported selector back to the collapsed itemHeight and tells it to close. No
     * completion runs afterwards.
     */
    override fun closed(type: CompetitionSelectorItemType) {
        when (type) {
            CompetitionSelectorItemType.SEASON -> {
                showOrHide(seasonsSelectorItem, itemHeight)
                seasonsSelectorItem.close()
            }
            CompetitionSelectorItemType.MODALITY -> {
                showOrHide(modalitiesSelectorItem, itemHeight)
                modalitiesSelectorItem.close()
            }
            CompetitionSelectorItemType.COMPETITION -> {
                showOrHide(competitionsSelectorItem, itemHeight)
                competitionsSelectorItem.close()
            }
            CompetitionSelectorItemType.PHASE -> {
                showOrHide(phasesSelectorItem, itemHeight)
                phasesSelectorItem.close()
            }
            CompetitionSelectorItemType.GROUP -> {
                showOrHide(groupsSelectorItem, itemHeight)
                groupsSelectorItem.close()
            }
        }
    }

    /**
     * Season and modality never show an error. For the lower levels an alert is shown only when
     * the list is null; an empty list produces no message.
     */
    override fun cannotOpen(type: CompetitionSelectorItemType) {
        var errorMessage: Int? = null
        when (type) {
            CompetitionSelectorItemType.SEASON, CompetitionSelectorItemType.MODALITY -> {
                return
            }
            CompetitionSelectorItemType.COMPETITION -> {
                if (null == competitions) {
                    errorMessage = R.string.no_competitions
                }
            }
            CompetitionSelectorItemType.PHASE -> {
                if (null == phases) {
                    errorMessage = R.string.no_phases
                }
            }
            CompetitionSelectorItemType.GROUP -> {
                if (null == groups) {
                    errorMessage = R.string.no_groups
                }
            }
        }

        errorMessage?.let {
            DialogHelper.getInstance().showOKAlert(
                this, R.string.ups, it,
                R.drawable.ic_warning_circle
            )
        }
    }

    /**
     * Applies a season choice. A different season clears every level below and resets the go
     * button colour. Competitions are then taken from RestRepository's cache, or requested through
     * the view model when the season is not cached.
     */
    override fun seasonSelected(season: Season, previous: String) {
        if (rightLottieBandAnimationView.isAnimating) {
            rightLottieBandAnimationView.cancelAnimation()
        }
        rightLottieBandAnimationView.visibility = View.INVISIBLE
        // The repository is told about the season even when it is the one already selected.
        RestRepository.getInstance().seasonSelected(season.identifier)
        // Picking the same season again keeps the lower selections and only reloads competitions.
        if (season != selectedSeason) {
            clearAllValues(CompetitionSelectorItemType.MODALITY.getValue())
            updateCheckbox(false)
            selectedSeason = season
            selectedModality = null
            selectedCompetition = null
            selectedPhase = null
            selectedGroup = null
            competitions = null
            phases = null
            groups = null
            seeCompetitionButton.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.almostBlack
                )
            )
        }

        // The fetch waits until hideAll's collapse animation ends, so expanding the competition
        // selector does not overlap the collapse.
        hideAll {
            // Cached competitions are passed without a modality id, so no modality filter applies
            // on this path.
            val competitions = RestRepository.getInstance().seasonCompetitions?.get(season.identifier)
            competitions?.let {
                competitionsRetrieved(competitions)
            } ?: kotlin.run {
                viewModel.competitions(season.identifier, previous)
            }
        }
    }

    /**
     * Applies a modality choice and filters the season's competitions to that modality. Nothing is
     * loaded if no season has been selected yet.
     */
    override fun modalitySelected(modality: Modality, previous: String) {
        if (rightLottieBandAnimationView.isAnimating) {
            rightLottieBandAnimationView.cancelAnimation()
        }
        rightLottieBandAnimationView.visibility = View.INVISIBLE
        if (modality != selectedModality) {
            clearAllValues(CompetitionSelectorItemType.COMPETITION.getValue())
            updateCheckbox(false)
            selectedModality = modality
            selectedCompetition = null
            selectedPhase = null
            selectedGroup = null
            competitions = null
            phases = null
            groups = null
            seeCompetitionButton.setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.almostBlack
                )
            )
        }

        // On the network path the modality id travels with the request and returns through
        // CompetitionsObserver, which filters with it.
        hideAll {
            selectedSeason?.let { season ->
                val competitions = RestRepository.getInstance().seasonCompetitions?.get(season.identifier)
                competitions?.let {
                    competitionsRetrieved(
                        competitions,
                        modality.identifier
                    )
                } ?: kotlin.run {
                    viewModel.competitions(
                        season.identifier,
                        previous,
                        modality.identifier
                    )
                }
            }
        }
    }

    /**
     * A different competition clears the phase and group levels. The phases come straight from the
     * competition object, so no request is made.
     */
    override fun competitionSelected(competition: Competition, previous: String) {
        if (rightLottieBandAnimationView.isAnimating) {
            rightLottieBandAnimationView.cancelAnimation()
        }
        rightLottieBandAnimationView.visibility = View.INVISIBLE
        if (competition != selectedCompetition) {
            clearAllValues(CompetitionSelectorItemType.PHASE.getValue())
            updateCheckbox(false)
            selectedCompetition = competition
            selectedPhase = null
            selectedGroup = null
            phases = null
            groups = null
            seeCompetitionButton.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.almostBlack
                )
            )
        }

        // If the competition has more than one phase, the phase selector expands after the
        // collapse ends.
        hideAll { phasesRetrieved(competition.phases) }
    }

    /**
     * Same pattern one level lower: a new phase clears only the group level, and the groups come
     * from the phase object.
     */
    override fun phaseSelected(phase: Phase, previous: String) {
        if (rightLottieBandAnimationView.isAnimating) {
            rightLottieBandAnimationView.cancelAnimation()
        }
        rightLottieBandAnimationView.visibility = View.INVISIBLE
        if (phase != selectedPhase) {
            clearAllValues(CompetitionSelectorItemType.GROUP.getValue())
            updateCheckbox(false)
            selectedPhase = phase
            selectedGroup = null
            groups = null
            seeCompetitionButton.setBackgroundColor(
                ContextCompat.getColor(
                    this, R.color.almostBlack
                )
            )
        }

        // Groups are shown after any expanded selector has finished collapsing.
        hideAll { groupsRetrieved(phase.groups) }
    }

    /**
     * Completes the selection. The go button turns to federationColor to mark a full choice, and
     * the checkbox reflects whether this group is already a shortcut.
     */
    override fun groupSelected(group: Group, previous: String) {
        if (rightLottieBandAnimationView.isAnimating) {
            rightLottieBandAnimationView.cancelAnimation()
        }
        rightLottieBandAnimationView.visibility = View.INVISIBLE
        // Called with an empty block only to collapse whatever selector is still expanded.
        hideAll {}
        // The shortcut lookup completes later than the assignment below, so selectedGroup is
        // already set when the checkbox updates.
        GlobalScope.launch(Dispatchers.Main) {
            DatabaseRepository(this@MainBaseActivity).let { database ->
                val isFavourite = database.isShortcut(group.identifier.toLong())
                updateCheckbox(isFavourite)
            }
        }

        // selectedGroup is assigned even when the same group is picked again; lower levels are not
        // cleared because there are none.
        selectedGroup = group
        seeCompetitionButton.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.federationColor
            )
        )
    }

    /**
     * Syncs the add-to-shortcuts animation with isOn. The previous state is kept in the view
     * model, and an animation plays only when the state actually changes.
     */
    fun updateCheckbox(isOn: Boolean) {
        runOnUiThread {
            val filter = SimpleColorFilter(
                if (!ThemeHelper.isDark(this@MainBaseActivity)) {
                    ResourcesCompat.getColor(this@MainBaseActivity.resources, R.color.almostBlack, null)
                } else {
                    ResourcesCompat.getColor(this@MainBaseActivity.resources, R.color.almostGray, null)
                }
            )
            // The "**" key path matches every layer, so the whole animation is tinted almost-black
            // in the light theme and almost-gray in the dark one.
            val keyPath = KeyPath("**")
            val callback: LottieValueCallback<ColorFilter> = LottieValueCallback(filter)
            addToShortcutsLottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback)

            // Off to on plays forward. If the last change left the speed reversed, it is flipped
            // back first. Example: on, off, on plays forward, then backward, then forward again.
            if (!viewModel.checkBoxIsOn && isOn) {
                if (viewModel.isReversed) {
                    addToShortcutsLottieView.reverseAnimationSpeed()
                    viewModel.isReversed = false
                }
                addToShortcutsLottieView.playAnimation()
            } else if (viewModel.checkBoxIsOn && !isOn) {
                // On to off flips the speed negative and plays, so the check animates back out.
                // isReversed records that flip for the next off-to-on change.
                viewModel.isReversed = true
                addToShortcutsLottieView.reverseAnimationSpeed()
                addToShortcutsLottieView.playAnimation()
            }
            // Calls that do not change the state only reapply the colour filter.
            viewModel.checkBoxIsOn = isOn
        }
    }

    /**
     * Clears each selector level whose own type value is at or above typeValue. If the enum values
     * rise from MODALITY to GROUP, passing PHASE clears only the phase and group selectors.
     */
    private fun clearAllValues(typeValue: Int) {
        if (typeValue <= CompetitionSelectorItemType.MODALITY.getValue()) {
            modalitiesSelectorItem.clearIfNeeded()
        }

        if (typeValue <= CompetitionSelectorItemType.COMPETITION.getValue()) {
            competitionsSelectorItem.clearIfNeeded()
        }

        if (typeValue <= CompetitionSelectorItemType.PHASE.getValue()) {
            phasesSelectorItem.clearIfNeeded()
        }

        if (typeValue <= CompetitionSelectorItemType.GROUP.getValue()) {
            groupsSelectorItem.clearIfNeeded()
        }
    }

    /**
     * Collapses the first expanded selector found in the order season, competition, phase, group,
     * and runs completion after its animation ends. When none is expanded, completion runs
     * immediately. The modality selector is not checked.
     */
    private fun hideAll(completion: () -> Unit) {
        // The dimension is read here rather than from the field, so the comparison works even
        // before initRightData's background block has set itemHeight.
        val itemHeight =
            resources.getDimensionPixelSize(R.dimen.competition_selector_item_height)
        var needsToBeClosed = false

        // Because of the else-if chain only one selector is collapsed per call, and completion
        // runs exactly once.
        if (seasonsSelectorItem.layoutParams.height != itemHeight) {
            needsToBeClosed = true
            seasonsSelectorItem.close()
            showOrHide(seasonsSelectorItem, itemHeight, {
                completion()
            })
        } else if (competitionsSelectorItem.layoutParams.height != itemHeight) {
            needsToBeClosed = true
            competitionsSelectorItem.close()
            showOrHide(competitionsSelectorItem, itemHeight, {
                completion()
            })
        } else if (phasesSelectorItem.layoutParams.height != itemHeight) {
            needsToBeClosed = true
            phasesSelectorItem.close()
            showOrHide(phasesSelectorItem, itemHeight, {
                completion()
            })
        } else if (groupsSelectorItem.layoutParams.height != itemHeight) {
            needsToBeClosed = true
            groupsSelectorItem.close()
            showOrHide(groupsSelectorItem, itemHeight, {
                completion()
            })
        }
        // Without this branch completion would never run when every selector is already collapsed.
        if (!needsToBeClosed) {
            completion()
        }
    }

    /**
     * Despite its name, this only animates a view's layout height from its current measured height
     * to the given value, growing or shrinking alike.
     */
    private fun showOrHide(view: View, to: Int, completion: (() -> Unit)? = null) {
        val animator: ValueAnimator =
            ValueAnimator.ofInt(view.measuredHeight, to)
        // onAnimationEnd also fires when the animator is cancelled, so completion still runs in
        // that case.
        animator.addListener(object : Animator.AnimatorListener, AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                completion?.let {
                    completion()
                }
            }
        })
        // Each frame writes the new height into the layout params and sets them again, which
        // triggers a relayout.
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val layoutParams: ViewGroup.LayoutParams = view.layoutParams as ViewGroup.LayoutParams
            layoutParams.height = value
            view.layoutParams = layoutParams
        }
        // Every selector expands and collapses over the same 350 ms.
        animator.duration = 350
        animator.start()
    }

    /**
     * Turns on the loading state for each selector level whose type value is at or above
     * typeValue, using the same cascade rule as clearAllValues.
     */
    fun showLoading(typeValue: Int) {
        if (typeValue <= CompetitionSelectorItemType.MODALITY.getValue()) {
            modalitiesSelectorItem.showLoading(true)
        }

        if (typeValue <= CompetitionSelectorItemType.COMPETITION.getValue()) {
            competitionsSelectorItem.showLoading(true)
        }

        if (typeValue <= CompetitionSelectorItemType.PHASE.getValue()) {
            phasesSelectorItem.showLoading(true)
        }

        if (typeValue <= CompetitionSelectorItemType.GROUP.getValue()) {
            groupsSelectorItem.showLoading(true)
        }
    }

    /**
     * Reverses showLoading with the same cascade, so it should be called with the same typeValue
     * that showLoading received.
     */
    fun hideLoading(typeValue: Int) {
        if (typeValue <= CompetitionSelectorItemType.MODALITY.getValue()) {
            modalitiesSelectorItem.showLoading(false)
        }

        if (typeValue <= CompetitionSelectorItemType.COMPETITION.getValue()) {
            competitionsSelectorItem.showLoading(false)
        }

        if (typeValue <= CompetitionSelectorItemType.PHASE.getValue()) {
            phasesSelectorItem.showLoading(false)
        }

        if (typeValue <= CompetitionSelectorItemType.GROUP.getValue()) {
            groupsSelectorItem.showLoading(false)
        }
    }

    /**
     * Stores the competitions, keeping only those whose modalityId matches when a modality is
     * given. It then fills the competition selector, or sends the user back to the modality
     * selector when the filter leaves nothing.
     */
    fun competitionsRetrieved(competitions: List<Competition>, modalityId: String? = null) {
        modalityId?.let {
            val filtered: MutableList<Competition> = ArrayList()
            // Example: for modality "2" and competitions with modality ids "1", "2", "2", two
            // competitions remain.
            val found = competitions.filter { it.modalityId == modalityId }
            filtered.addAll(found)
            this.competitions = filtered
        } ?: kotlin.run {
            this.competitions = competitions
        }

        // Without a modality filter the list is used even when empty. With a filter, an empty
        // result goes to the else branch.
        this.competitions?.let { resource ->
            if (modalityId != null && resource.isNotEmpty() || null == modalityId) {
                // The selector always receives the list; it expands only when there is more than
                // one competition to choose from.
                competitionsSelectorItem.goOnWithCompetitions(resource)
                // Example: three competitions with itemHeight 100 and recyclerItemHeight 80 expand
                // the selector to 340.
                if (resource.size > 1) {
                    showOrHide(
                        competitionsSelectorItem,
                        itemHeight + resource.size * recyclerItemHeight,
                        null
                    )
                    competitionsSelectorItem.open()
                }
            } else {
                // The modality selector is expanded to its full list and a toast explains why
                // competitions cannot open.
                showOrHide(
                    modalitiesSelectorItem,
                    itemHeight + (modalities?.size ?: 0) * recyclerItemHeight,
                    null
                )
                modalitiesSelectorItem.open()
                Toast.makeText(this, R.string.cannot_open_competitions, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Stores the phases so cannotOpen and opened see them, hands them to the selector, and expands
     * only when there are at least two.
     */
    private fun phasesRetrieved(phases: List<Phase>) {
        this.phases = phases

        phasesSelectorItem.goOnWithPhases(phases)
        // With zero or one phase the selector stays collapsed.
        if (phases.size > 1) {
            showOrHide(phasesSelectorItem, itemHeight + phases.size * recyclerItemHeight, null)
            phasesSelectorItem.open()
        }
    }

    /**
     * Same handling as phasesRetrieved, for groups: stored, passed on, and expanded only for two
     * or more.
     */
    private fun groupsRetrieved(groups: List<Group>) {
        this.groups = groups

        groupsSelectorItem.goOnWithGroups(groups)
        if (groups.size > 1) {
            showOrHide(groupsSelectorItem, itemHeight + groups.size * recyclerItemHeight, null)
            groupsSelectorItem.open()
        }
    }


    /**
     * Reloads the favourite shortcuts from the database on the main dispatcher and redraws the
     * whole list; it runs each time the right drawer opens.
     */
    fun refreshLocalData() {
        GlobalScope.launch(Dispatchers.Main) {
            favouriteShortcuts = DatabaseRepository(this@MainBaseActivity).shortcuts()
            shortcutsAdapter.shortcuts = favouriteShortcuts
            shortcutsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Subscribes or unsubscribes through the view model, but only when the app may post
     * notifications; otherwise it offers a jump to the settings section. Without
     * groupToUnsubscribe a group must already be selected.
     */
    fun subscribeToCompetition(subscribe: Boolean, groupToUnsubscribe: String? = null) {
        Log.e("subscribing", "to competition...0")

        val notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled()
        if (notificationsEnabled) {
            Log.e("subscribing", "to competition...1")
            // An explicit groupToUnsubscribe wins over the selected group's identifier.
            viewModel.subscribeToEntity(
                groupToUnsubscribe ?: selectedGroup!!.identifier,
                subscribe
            )
        } else {
            // Confirming broadcasts "jumpToSection" for the Settings fragment with a back button
            // and closes the right drawer; cancel does nothing.
            DialogHelper.getInstance().showTwoButtonsAlert(this, R.string.ups,
                ErrorHelper.activateNotificationsError,
                R.drawable.ic_warning_circle,
                R.string.to_app_settings, {

                    val intent = Intent("jumpToSection")
                    intent.putExtra("showBack", true)
                    intent.putExtra("type", FragmentType.Settings)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

                    drawerLayout.closeDrawer(rightNavigationView)
                }, R.string.cancel
            )
        }
    }

    val competitionsObserver = object : Observer<Resource<List<Competition>>> {
        override fun onChanged(resource: Resource<List<Competition>>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    resource.data?.let { resource ->
                        competitionsRetrieved(resource)
                    }
                }
                else -> { }
            }
        }
    }

    /**
     * On a successful subscribe or unsubscribe it updates the checkbox, passes the first group id
     * of the response to FcmTopicUtils, and records or deletes the favourite competition in the
     * local database.
     */
    private val subscribeToCompetitionObserver = object : Observer<Resource<SubscribeToEntityResponse>> {
        override fun onChanged(resource: Resource<SubscribeToEntityResponse>) {
            when (resource.status) {
                Resource.Status.SUCCESS -> {
                    resource.data?.let { resource ->
                        updateCheckbox(viewModel.subscribing)

                        // The groupId field is split on commas and only the first part is used.
                        // Example: "12,34" gives "12". With no competitions the value is an empty
                        // string, so toLongOrNull yields null and the delete is skipped.
                        val groupId = (resource.competitions.firstOrNull()?.groupId ?: "").split(",")
                        // viewModel.subscribing decides both the checkbox state and whether the
                        // topic is added or removed.
                        FcmTopicUtils.Companion.addOrRemoveTopic(
                            viewModel.subscribing,
                            groupId[0]
                        )
                        // The competition is recorded as notifying for the currently selected
                        // group, if any, or no longer recorded once unsubscribed.
                        DatabaseRepository(this@MainBaseActivity).let { database ->
                            if (!viewModel.subscribing) groupId[0].toLongOrNull()?.let { database.deleteCompetition(it) }
                            else selectedGroup?.let { group ->
                                database.insert(FavouriteCompetition(group, selectedPhase!!, selectedCompetition!!, selectedSeason!!))
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Content size recorded by InitialSetUpRunnable. While both are 0, onDrawerClosed leaves the
     * content size as it is.
     */
    var contentHeight = 0
    var contentWidth = 0

    /**
     * When true, the toolbar navigation icon and fragments implementing IOnBackPressed treat the
     * icon as back.
     */
    var showingBack = false


    /**
     * Drives the drawer effect: as either drawer slides, the content moves aside and shrinks to
     * 72% of its size, while the drawer scales down from 1.5 and fades in.
     */
    private val simpleDrawerListener = object : DrawerLayout.SimpleDrawerListener() {
        var scale = 0f

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            // Example: at slideOffset 0 the scale is 1.5, at 0.5 it reaches 1.0, and it stays 1.0
            // from there to a fully open drawer.
            scale = Math.max(1.5f - slideOffset, 1.0f)

            // Drawers are identified by view id, so any other drawer view is ignored.
            if (drawerView.id == navigationView.id) {
                leftByVelvenexContent.visibility = View.VISIBLE
                // The content moves right by the slid part of the drawer width, following the
                // drawer's edge.
                contentLayout.x =
                    navigationView.width * slideOffset
                (contentLayout.layoutParams as DrawerLayout.LayoutParams).let { layoutParams ->
                    layoutParams.height =
                        drawerLayout.height - (drawerLayout.height * slideOffset * 0.28f).toInt()
                    // Example: with a drawer height of 2000 at slideOffset 0.5, the height becomes
                    // 1720 and the top margin 140, keeping the content vertically centred.
                    layoutParams.topMargin =
                        (drawerLayout.height - layoutParams.height) / 2
                    layoutParams.width =
                        drawerLayout.width - (drawerLayout.width * slideOffset * 0.28f).toInt()
                    contentLayout.layoutParams = layoutParams
                }

                // The alpha starts at 0.1 and grows one-for-one with slideOffset.
                navigationView.let { view ->
                    view.scaleX = scale
                    view.scaleY = scale
                    view.alpha = 0.1f + slideOffset
                }

                // The left branding area shrinks from 2.25 to 1.25 times its size while fading in.
                leftByVelvenexContent.let {
                    it.scaleX = 2.25f - slideOffset
                    it.scaleY = 2.25f - slideOffset
                    it.alpha = 0.1f + slideOffset
                }
            } else if (drawerView.id == rightNavigationView.id) {
                rightByVelvenexContent.visibility = View.VISIBLE
                contentLayout.x =
                    -rightNavigationView.width * slideOffset
                (contentLayout.layoutParams as DrawerLayout.LayoutParams).let { layoutParams ->
                    layoutParams.height =
                        drawerLayout.height - (drawerLayout.height * slideOffset * 0.28f).toInt()
                    layoutParams.width =
                        drawerLayout.width - (drawerLayout.width * slideOffset * 0.28f).toInt()
                    layoutParams.topMargin =
                        (drawerLayout.height - layoutParams.height) / 2
                    contentLayout.layoutParams = layoutParams
                }
                rightNavigationView.let { view ->
                    view.scaleX = scale
                    view.scaleY = scale
                    view.alpha = 0.1f + slideOffset
                }

                rightByVelvenexContent.let {
                    it.scaleX = 2.25f - slideOffset
                    it.scaleY = 2.25f - slideOffset
                    it.alpha = 0.1f + slideOffset
                }
            }
        }

        // While one drawer is open the other is locked closed; onDrawerClosed unlocks both.
        override fun onDrawerOpened(drawerView: View) {
            if (drawerView.id == rightNavigationView.id) {
                drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    navigationView
                )

                // A positive speed becomes 5 and is then flipped, leaving -5, so the band plays
                // backwards at five times speed. A negative speed from an earlier opening is left
                // as is.
                if (rightLottieBandAnimationView.speed > 0) {
                    rightLottieBandAnimationView.speed = 5f
                    rightLottieBandAnimationView.reverseAnimationSpeed()
                }
                rightLottieBandAnimationView.visibility = View.VISIBLE
                rightLottieBandAnimationView.playAnimation()
                refreshLocalData()

                // After the activity is recreated, the first opening of the right drawer resets
                // the checkbox, collapses the selectors and clears every level from modality down.
                // The flag in the view model ensures this happens once.
                if (viewModel.hasBeenRecreated) {
                    viewModel.hasBeenRecreated = false
                    updateCheckbox(false)

                    hideAll {}
                    clearAllValues(CompetitionSelectorItemType.MODALITY.getValue())
                }
            } else {
                // Opening the left drawer locks the right one and plays the left band forward at
                // double speed.
                drawerLayout.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                    rightNavigationView
                )
                leftLottieBandAnimationView.speed = 2f
                leftLottieBandAnimationView.playAnimation()
            }
        }

        // Unlocks both drawers and hides the closing side's branding. If shouldOpenRight was set,
        // closing the left drawer opens the right one.
        override fun onDrawerClosed(drawerView: View) {
            drawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_UNLOCKED,
                navigationView
            )
            drawerLayout.setDrawerLockMode(
                DrawerLayout.LOCK_MODE_UNLOCKED,
                rightNavigationView
            )

            if (drawerView.id == rightNavigationView.id) {
                rightByVelvenexContent.visibility = View.GONE
            } else {
                leftByVelvenexContent.visibility = View.GONE

                // The flag is reset only when the left drawer closes; closing the right drawer
                // leaves it untouched.
                if (shouldOpenRight) {
                    drawerLayout.openDrawer(rightNavigationView)
                    shouldOpenRight = false
                }
            }


            // Undoes the shrink applied in onDrawerSlide by putting back the size recorded after
            // the first layout pass.
            if (contentHeight != 0) {
                contentLayout.layoutParams.let { layoutParams ->
                    layoutParams.height = contentHeight
                    layoutParams.width = contentWidth
                    contentLayout.layoutParams = layoutParams
                }
            }
        }

        override fun onDrawerStateChanged(newState: Int) {}
    }
}
