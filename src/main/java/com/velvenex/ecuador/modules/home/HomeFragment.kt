/*
 * Runs the home screen: it attaches to a host that must implement HomeFragmentInteractionListener,
 * and passes navigation, ad, news, video and favourite-entity taps on to that host. On each resume
 * it reads prefs to choose between the classic layout and the buttons bar, builds the ad carousel
 * from a JSON pref driven by a Timer that onPause cancels, and asks HomeViewModel for news and
 * videos, whose LiveData observers switch between list and empty views. Local broadcasts from the
 * buttons bar and from database changes choose which favourites list to reload. Each loader reads
 * a DatabaseRepository on the main dispatcher and either swaps the bar's RecyclerView adapter or
 * shows its empty state. Receivers are registered in onCreateView and unregistered in
 * onDestroyView, and the view getters go through requireView, so both belong to the window in
 * which the view exists.
 */
package com.velvenex.ecuador.modules.home

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.gson.Gson
import com.velvenex.ecuador.R
import com.velvenex.ecuador.custom.buttonbar.ButtonsBarType
import com.velvenex.ecuador.custom.buttonbar.ButtonsBarView
import com.velvenex.ecuador.custom.carrousel.CarouselLayoutManager
import com.velvenex.ecuador.custom.carrousel.CarouselZoomPostLayoutListener
import com.velvenex.ecuador.custom.carrousel.CenterScrollListener
import com.velvenex.ecuador.custom.carrousel.DefaultChildSelectionListener
import com.velvenex.ecuador.entities.ISpotDirectAd
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Video
import com.velvenex.ecuador.entities.room.DatabaseEntity
import com.velvenex.ecuador.entities.room.FavouriteClub
import com.velvenex.ecuador.entities.room.FavouriteCompetition
import com.velvenex.ecuador.entities.room.FavouritePlayer
import com.velvenex.ecuador.entities.room.FavouriteShortcut
import com.velvenex.ecuador.entities.room.FavouriteTeam
import com.velvenex.ecuador.helpers.ConstantsHelper
import com.velvenex.ecuador.helpers.DatabaseRepository
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.grouplayoutmanager.StartSnapHelper
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.HelpFragmentInterface
import com.velvenex.ecuador.modules.main.MainActivity
import java.util.Timer
import java.util.TimerTask
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Each HomeEntitiesAdapter receives this@HomeFragment as its selection listener, so taps on
 * favourites come back through ddbbEntityClicked, which routes them on to the host.
 */
class HomeFragment : BaseFragment(), DatabaseEntitySelectionListener, HelpFragmentInterface {
	/**
	 * Writes the HomeFragmentHelpShowed flag that onCreate checks before offering the welcome
	 * dialog. The cancel and step callbacks are empty, so only onSequenceFinish changes any state.
	 */
	class HelpSequenceListener(private val activity:MainActivity) : TapTargetSequence.Listener {
	    override fun onSequenceCanceled(lastTarget: TapTarget) {
	    }
	    override fun onSequenceFinish() {
	        // The key must match the one read in onCreate. apply() writes the flag asynchronously.
	        activity.prefs.edit().putBoolean("HomeFragmentHelpShowed",true).apply()
	    }

	    override fun onSequenceStep(lastTarget: TapTarget, targetClicked: Boolean) {
	    }
	}

	/**
	 * Turns each Resource state into the visibility of the videos list and its empty container. In
	 * the empty and error states, the empty container also works as a retry button.
	 */
	class LatestYoutubeVideosObserver(private val fragment:HomeFragment) : Observer<Resource<List<Video>>> {
	    override fun onChanged(videos:Resource<List<Video>>) {
	        // Returns before touching any view when the fragment is detached (onDetach nulls
	        // listener) or when the host is not an Activity.
	        val activity = fragment.listener as? Activity? ?: return

	        when(videos.status){
	            // Loading hides both the list and the empty prompt, so neither stale videos nor a
	            // retry hint shows while the request runs.
	            Resource.Status.LOADING->{
	                fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView).visibility = View.INVISIBLE
	                fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.INVISIBLE
	            }
	            Resource.Status.SUCCESS->{
	                fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.VISIBLE
	                val latestYoutubeVideosEmptyContainerView = fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView)
	                latestYoutubeVideosEmptyContainerView.visibility = View.INVISIBLE
	                // Removes a retry click left over from an earlier empty or error state.
	                latestYoutubeVideosEmptyContainerView.setOnClickListener(null)

	                // When SUCCESS carries null data, the method stops here with the list visible
	                // and its previous adapter unchanged.
	                val data = videos.data ?: return

	                if(data.isNotEmpty()){
	                    // Every non-empty success builds a new horizontal layout manager and
	                    // adapter, replacing whatever the list showed before.
	                    val layoutManager = LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false)
	                    fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).run {
	                        this.layoutManager = layoutManager
	                        setHasFixedSize(true)
	                        // Video taps go to the host's videoSelected. If the fragment has
	                        // detached by then, listener is null and the tap is dropped.
	                        adapter = YoutubeVideosHomeAdapter(activity,data) {video->fragment.listener?.videoSelected(video)}
	                    }
	                }else{
	                    // An empty list is shown the same way as an error: the empty container
	                    // becomes visible, and tapping it calls viewModel.latestYoutubeVideos()
	                    // again.
	                    latestYoutubeVideosEmptyContainerView.visibility = View.VISIBLE
	                    fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.INVISIBLE

	                    latestYoutubeVideosEmptyContainerView.setOnClickListener {
	                        fragment.viewModel.latestYoutubeVideos()
	                    }
	                }


	            }
	            Resource.Status.ERROR->{
	                // An error hides the list and makes the empty container a retry, which
	                // re-requests through the view model.
	                fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView).visibility = View.VISIBLE
	                fragment.requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView).visibility = View.INVISIBLE
	                fragment.requireView().findViewById<ConstraintLayout>(R.id.latestYoutubeVideosEmptyContainerView).setOnClickListener {fragment.viewModel.latestYoutubeVideos() }

	            }
	        }
	    }
	}

	/**
	 * Opens ad.link with an ACTION_VIEW intent started from the fragment. startActivity throws
	 * ActivityNotFoundException if no app handles the parsed Uri.
	 */
	class AdClickHandler(private val context: Context,private val fragment: HomeFragment) : Function1<ISpotDirectAd,Unit> {
	    override fun invoke(ad:ISpotDirectAd) {
	        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(ad.link))
	        fragment.startActivity(browserIntent)
	    }
	}

	class CenterItemClickListener(private val iSpotAds:List<ISpotDirectAd>,private val context: Context,private val fragment: HomeFragment) : DefaultChildSelectionListener.OnCenterItemClickListener {
	    override fun onCenterItemClicked(recyclerView: RecyclerView, carouselLayoutManager: CarouselLayoutManager, v: View) {
	        // Turns the tapped child into its layout position and uses that as an index into
	        // iSpotAds. The list must therefore be the same one the adapter shows;
	        // manageISpotSlider passes the same itemsList to both.
	        val pos = recyclerView.getChildLayoutPosition(v)
	        fragment.listener?.adPressed(iSpotAds[pos])
	    }


	}

	class AdSlideTask(private val layoutManager:CarouselLayoutManager,private val iSpotAds:List<ISpotDirectAd>,
	                  private val context: Context,private val fragment: HomeFragment) : TimerTask() {
	    // Advances the carousel by one item, going back to the first ad after the last one.
	    override fun run() {
	        // With 3 ads and the center item at 2, nextPosition is 3, which is not below 3, so the
	        // carousel scrolls back to 0.
	        val nextPosition = layoutManager.centerItemPosition + 1
	        if(nextPosition<iSpotAds.size){
	            fragment.requireView().findViewById<RecyclerView>(R.id.iSpotRecyclerView).smoothScrollToPosition(nextPosition)
	        }else{
	            fragment.requireView().findViewById<RecyclerView>(R.id.iSpotRecyclerView).smoothScrollToPosition(0)
	        }
	    }
	}

	/**
	 * Passes the selected item, which may be null, to the host's newSelected through the fragment
	 * held by the observer.
	 */
	class NewsSelection(
	    private val activity:Activity,
	    private val observer:NewsObserver<*>,
	    private val resource:Resource<List<New>>
	) : Function1<New?,Unit> {
	    override fun invoke(n:New?) {
	        observer.fragment.listener?.newSelected(n)
	    }
	}

	/**
	 * Retries the news request by calling news(true). onResume instead calls news() with no
	 * argument.
	 */
	class NewsEmptyClick(
	    private val activity:Activity,
	    private val observer:NewsObserver<*>,
	    private val resource:Resource<List<New>>
	) : View.OnClickListener {
	    override fun onClick(v:View) {
	        observer.fragment.viewModel.news(true)
	    }
	}

	class NewsErrorClick(
	    private val observer: NewsObserver<*>,
	    private val resource: Resource<List<New>>
	) : View.OnClickListener {
	    /**
	     * Error-state retry; it makes the same news(true) call as the empty-state click.
	     */
	    override fun onClick(v: View) {
	        observer.fragment.viewModel.news(true)
	    }
	}

	companion object {
		/**
		 * Creates the fragment with no arguments bundle; everything it needs comes from the host
		 * and from prefs.
		 */
		fun newInstance(): HomeFragment {
			val fragment = HomeFragment()
			return fragment
		}
	}

	/**
	 * Set in onAttach and nulled in onDetach. Most methods cast it to Context, Activity or
	 * MainActivity, so the host also supplies the context. While it is null, the safe-cast paths
	 * do nothing, and the hard casts in the broadcast methods throw.
	 */
	internal var listener: HomeFragmentInteractionListener? = null
	/**
	 * Assigned in onActivityCreated. onResume and the retry clicks read it, so any earlier access
	 * throws UninitializedPropertyAccessException.
	 */
	internal lateinit var viewModel: HomeViewModel

	/**
	 * Each loader overwrites its list on every run. The list is then only handed to the adapter it
	 * builds.
	 */
	private var favouriteTeams: List<FavouriteTeam>? = null
	private var favouriteShortcuts: List<FavouriteShortcut>? = null
	private var favouritePlayers: List<FavouritePlayer>? = null
	private var favouriteCompetitions: List<FavouriteCompetition>? = null
	private var favouriteClubs: List<FavouriteClub>? = null
	/**
	 * manageISpotSlider creates a new Timer whenever ads exist, and onPause cancels it. A
	 * cancelled java.util.Timer cannot be scheduled again, which is why each resume builds a new
	 * one.
	 */
	private var iSpotTimer: Timer? = null
	/**
	 * Read from ThemeHelper in onActivityCreated. themeManagement uses it to pick gray (dark) or
	 * black for every tinted view.
	 */
	private var isDark: Boolean = false

	/**
	 * Handles "buttonsBarItemWithContentsClicked" broadcasts. The focus moves to the
	 * ButtonsBarType found in the "type" extra, then the matching list loads. An intent without an
	 * action, without extras, or whose type is not a ButtonsBarType is ignored.
	 */
	private val buttonsBarItemWithContentsClicked = object : BroadcastReceiver() {
		override fun onReceive(contxt: Context?, intent: Intent?) {
			intent?.action?.let {
				intent.extras?.let { extras ->
					(extras["type"] as? ButtonsBarType)?.let { type ->
						buttonsBarView.focusIndexChanged(type)
						// Types that have no loader only change the focus.
						when (type) {
							ButtonsBarType.Shortcuts -> loadShortcuts()
							ButtonsBarType.FavouriteTeams -> loadFavouriteTeams()
							ButtonsBarType.FavouriteCompetitions -> loadFavouriteCompetitions()
							ButtonsBarType.FavouritePlayers -> loadFavouritePlayers()
							ButtonsBarType.FavouriteClubs -> loadFavouriteClubs()
							else -> { }
						}
					}
				}
			}
		}
	}

	// Listens any update of the ddbb.
	private val refreshLocalDataReceiver = object : BroadcastReceiver() {
		override fun onReceive(contxt: Context?, intent: Intent?) {
			intent?.let {
				// Reloads only the list of the focused item, and only when the focus index is within
				// the item count. Out-of-range indexes are ignored.
				// The type-to-loader mapping here must stay in step with the ones in
				// buttonsBarItemWithContentsClicked and setUpHomeMode.
				if (buttonsBarView.focusIndex < buttonsBarView.items.size && buttonsBarView.focusIndex >= 0) {
					// Example: with items [Shortcuts, FavouriteTeams] and focusIndex 1, a database
					// change reloads only the teams list.
					val item = buttonsBarView.items.get(buttonsBarView.focusIndex)
					val type = item.type
					when (type) {
						ButtonsBarType.FavouriteTeams -> loadFavouriteTeams()
						ButtonsBarType.Shortcuts -> {
							loadShortcuts()
						}
						ButtonsBarType.FavouriteCompetitions -> loadFavouriteCompetitions()
						ButtonsBarType.FavouritePlayers -> loadFavouritePlayers()
						ButtonsBarType.FavouriteClubs -> loadFavouriteClubs()
						else -> { }
					}
				}
			}
		}
	}

	/**
	 * Throws at attach time if the host does not implement the interface, so later code may treat
	 * listener as that interface whenever it is non-null.
	 */
	override fun onAttach(context: Context) {
		super.onAttach(context)
		if (context is HomeFragmentInteractionListener) {
			this.listener = context
		} else {
			throw RuntimeException(context.toString() + " must implement HomeFragmentInteractionListener")
		}
	}

	/**
	 * Tells listeners that Home is now the visible fragment. The hard cast of listener means this
	 * may only run while the fragment is attached.
	 */
	override fun notifyFragmentIndex() {
		LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(
			Intent("broadCastFragmentIndexChange").apply {
				putExtra("type", FragmentType.Home)
			}
		)
	}

	/**
	 * Home shows the help button and hides the back button; the two broadcasts carry opposite
	 * "show" values.
	 */
	override fun changeHelpVisibility() {
		LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(
			Intent("changeHelpVisibility").apply {
				putExtra("show", true)
			}
		)
	}

	override fun changeBackVisibility() {
		LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(
			Intent("changeBackVisibility").apply {
				putExtra("show", false)
			}
		)
	}

	/**
	 * Every target view is looked up through requireView, so this must run while the view exists.
	 */
	override fun themeManagement() {
		(listener as? Context)?.let { context ->
			val gray = ContextCompat.getColor(context, R.color.almostGray)
			val black = ContextCompat.getColor(context, R.color.almostBlack)
			
			newsDecorativeTextView.setTextColor(if (isDark) gray else black)
			separatorView1.setBackgroundColor(if (isDark) gray else black)
			separatorView3.setBackgroundColor(if (isDark) gray else black)
			youtubeDecorativeTextView.setTextColor(if (isDark) gray else black)
			separatorView.setBackgroundColor(if (isDark) gray else black)
			verticalView1.setBackgroundColor(if (isDark) gray else black)
			verticalView2.setBackgroundColor(if (isDark) gray else black)

			// Tints the drawable of each of the six classic-mode icons in place.
			DrawableCompat.setTint(classicHomeImageView11.drawable, if (isDark) gray else black)
			DrawableCompat.setTint(classicHomeImageView12.drawable, if (isDark) gray else black)
			DrawableCompat.setTint(classicHomeImageView13.drawable, if (isDark) gray else black)

			DrawableCompat.setTint(classicHomeImageView21.drawable, if (isDark) gray else black)
			DrawableCompat.setTint(classicHomeImageView22.drawable, if (isDark) gray else black)
			DrawableCompat.setTint(classicHomeImageView23.drawable, if (isDark) gray else black)

			newsEmptyTextView.setTextColor(if (isDark) gray else black)
			DrawableCompat.setTint(newsEmptyImageView.drawable, if (isDark) gray else black)

			latestYoutubeVideosEmptyTextView.setTextColor(if (isDark) gray else black)
			DrawableCompat.setTint(latestYoutubeVideosEmptyImageView.drawable, if (isDark) gray else black)

			// The buttons bar receives the chosen color int and styles its own children.
			buttonsBarView.setDarkMode(if (isDark) gray else black)
		}
	}

	override fun onDetach() {
		super.onDetach()
		// Once detached, every listener-based path below stops or does nothing.
		listener = null
	}

	/**
	 * This runs after onViewCreated, so viewLifecycleOwner is available. Binding the observers to
	 * it stops updates when the view is destroyed and avoids duplicate observers when the view is
	 * recreated.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
		// newsObserver and latestYoutubeVideosObserver are created with the fragment, so the same
		// instances are registered again on each view recreation.
		viewModel.newsLiveData.observe(viewLifecycleOwner, newsObserver)
		viewModel.latestYoutubeVideos.observe(viewLifecycleOwner, latestYoutubeVideosObserver)

		(listener as? Context)?.let { context ->
			isDark = ThemeHelper.isDark(context)
		}
	}

	/**
	 * The receivers are registered only when the host is available as a Context. onDestroyView
	 * removes the same two instances, so each registration is paired with an unregistration.
	 */
	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		(listener as? Context)?.let { context ->
			LocalBroadcastManager.getInstance(context).registerReceiver(
				buttonsBarItemWithContentsClicked,
				IntentFilter("buttonsBarItemWithContentsClicked")
			)
			LocalBroadcastManager.getInstance(context).registerReceiver(
				refreshLocalDataReceiver,
				IntentFilter("databaseItemsChanged")
			)
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.fragment_home, container, false)
	}

	/**
	 * Unregisters before super so that no broadcast can reach the requireView getters once the
	 * view is torn down.
	 */
	override fun onDestroyView() {
		(listener as? Context)?.let { context ->
			LocalBroadcastManager.getInstance(context).unregisterReceiver(buttonsBarItemWithContentsClicked)
			LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshLocalDataReceiver)
		}
		super.onDestroyView()
	}

	/**
	 * Both setup steps use the requireView getters, which work from this point on.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		setUpViews()
		setUpListeners()
	}

	/**
	 * Until a help tour reaches onSequenceFinish, every creation of this fragment shows the
	 * welcome alert again. Its OK button starts the tour through helpPressed.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		(listener as? Activity)?.let { activity ->
			if (!activity.prefs.getBoolean("HomeFragmentHelpShowed", false)) {
				DialogHelper.instance.showOKAlert(activity, R.string.welcome_title, R.string.welcome_description, onClick = { helpPressed() })
			}
		}
	}

	/**
	 * Does nothing unless the host is a MainActivity. The three targets are the toolbar navigation
	 * icon, slidingRightButton and helpButton, all found in the activity's layout rather than the
	 * fragment's.
	 */
	override fun helpPressed() {
		(listener as? MainActivity)?.let { activity ->
			val outerCircleColor = ContextCompat.getColor(activity, R.color.federationColorLighter)
			val overlayTargetColor = ContextCompat.getColor(activity, R.color.almostBlack)
			val textColor = ContextCompat.getColor(activity, android.R.color.black)

			TapTargetSequence(activity)
				.targets(
					TapTarget.forToolbarNavigationIcon(activity.findViewById<Toolbar>(R.id.toolbar), activity.getString(R.string.home_help_1_title), activity.getString(R.string.home_help_1_description))
						.outerCircleColorInt(outerCircleColor)
						.dimColorInt(overlayTargetColor)
						.textColorInt(textColor)
						.descriptionTextColorInt(overlayTargetColor),

					TapTarget.forView(activity.findViewById<ImageView>(R.id.slidingRightButton), activity.getString(R.string.home_help_2_title), activity.getString(R.string.home_help_2_description))
						.dimColorInt(overlayTargetColor)
						.outerCircleColorInt(outerCircleColor)
						.textColorInt(textColor)
						.descriptionTextColorInt(overlayTargetColor),

					TapTarget.forView(activity.findViewById<ImageView>(R.id.helpButton), activity.getString(R.string.home_help_3_title), activity.getString(R.string.home_help_3_description))
						.dimColorInt(overlayTargetColor)
						.outerCircleColorInt(outerCircleColor)
						.textColorInt(textColor)
						.descriptionTextColorInt(overlayTargetColor)
				)
				// The help flag is stored only when the sequence finishes (the welcome help is
				// only shown once). continueOnCancel(true) makes a cancelled target move on to the
				// next one instead of ending the sequence.
				.listener(HelpSequenceListener(activity))
				.continueOnCancel(true)
				.start()
		}
	}

	/**
	 * Runs on every resume, so changes to the home-mode, buttons-bar and ads prefs take effect
	 * here. The layout comes first, then the carousel, then the data refresh.
	 */
	override fun onResume() {
		super.onResume()
		setUpHomeMode()
		manageISpotSlider()
		viewModel.news()
		viewModel.latestYoutubeVideos()
	}

	override fun onPause() {
		super.onPause()
		// Stops further slides while the fragment is not visible; onResume schedules a new Timer.
		iSpotTimer?.cancel()
	}

	/**
	 * Loads the fallback banner with center crop and rounded corners, then prepares snapping on
	 * the two horizontal lists.
	 */
	private fun setUpViews() {
		(listener as? Context)?.let { context ->
			Glide.with(context).load(R.drawable.default_ispot_banner).apply(
				RequestOptions().transforms(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.default_corner_radius)))
			).into(noISpotAdsImageView)

			// Turns off nested scrolling on the outer scroll view.
			ViewCompat.setNestedScrollingEnabled(homeNestedScrollView, false)

			// SnapHelper.attachToRecyclerView throws IllegalStateException if an OnFlingListener
			// is already set, so the existing one is cleared first.
			newsRecyclerView.setOnFlingListener(null)
			StartSnapHelper().attachToRecyclerView(newsRecyclerView)

			latestYoutubeVideosRecyclerView.setOnFlingListener(null)
			StartSnapHelper().attachToRecyclerView(latestYoutubeVideosRecyclerView)
		}
	}

	private fun setUpHomeMode() {
		(listener as? Activity)?.let { activity ->
			(listener as? Context)?.let { context ->
				val isClassicalHomeMode = context.prefs.getBoolean("classicHomeMode", true)
				classicHomeContainerView.visibility =  if (isClassicalHomeMode) View.VISIBLE else View.GONE
				buttonsBarView.visibility =  if (isClassicalHomeMode) View.GONE else View.VISIBLE

				val windowManager = activity.windowManager
				val display = windowManager.defaultDisplay
				val metricsB = DisplayMetrics()
				display.getMetrics(metricsB)
				// Example: widthPixels 1080 gives 1080 * 375 / 640 = 405000 / 640 = 632 in integer
				// division.
				val classicalViewHeight = metricsB.widthPixels * 375 / 640

				val layout = separatorView3.layoutParams as ConstraintLayout.LayoutParams

				if (!isClassicalHomeMode) {
					// Example: heightPixels 1920, classicalViewHeight 632, button height 150 and
					// action bar 168 leave 970; 970 * 3 / 4 = 727.
					val optimumHeight = ((metricsB.heightPixels - classicalViewHeight -
									activity.resources.getDimensionPixelOffset(R.dimen.default_button_height) -
									ConstantsHelper.actionBarHeight(activity)) * 3) / 4
					// The dimension caps the margin, so on tall screens the bar stops growing past
					// alternate_home_mode_height.
					layout.topMargin = min(activity.resources.getDimensionPixelOffset(R.dimen.alternate_home_mode_height), optimumHeight)
					val layout1 = buttonsBarView.layoutParams
					// The buttons bar takes the same height as the separator's top margin.
					layout1.height = layout.topMargin
					buttonsBarView.layoutParams = layout1

					context.prefs.getString("buttonsBarOrder", "")?.let { order ->
						context.prefs.getString("buttonsBarVector", "")?.let { vector ->
							val bloqueds = vector.split(",")
							val orderItems = order.split(",")
							buttonsBarView.setUp(bloqueds, orderItems)?.let { firstType ->
								buttonsBarView.focusIndexChanged(firstType)
								// This type-to-loader mapping must match the one in both
								// receivers.
								when (firstType) {
									ButtonsBarType.FavouriteTeams -> loadFavouriteTeams()
									ButtonsBarType.Shortcuts -> loadShortcuts()
									ButtonsBarType.FavouriteCompetitions -> loadFavouriteCompetitions()
									ButtonsBarType.FavouritePlayers -> loadFavouritePlayers()
									ButtonsBarType.FavouriteClubs -> loadFavouriteClubs()
									else -> { }
								}
							}
						}
					}
				} else {
					// Classic mode uses a fixed margin from resources instead of the screen-based
					// calculation.
					layout.topMargin = activity.resources.getDimensionPixelOffset(R.dimen.home_mode_height)
				}

				// Assigning layoutParams again requests a layout with the new margin.
				separatorView3.layoutParams = layout
			}
		}
	}

	private fun manageISpotSlider() {
		(listener as? Context)?.let { context ->
			context.prefs.getString("iSpotMainAds", null)?.let { adsString ->
				val itemsList = Gson().fromJson(adsString, Array<ISpotDirectAd>::class.java).toMutableList()
				if (itemsList.size > 0) {
					noISpotAdsContainerView.visibility = View.GONE
					iSpotRecyclerView.visibility = View.VISIBLE

					val layoutManager = CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true)
					layoutManager.setPostLayoutListener(CarouselZoomPostLayoutListener())
					// The carousel lays out at most three items at a time.
					layoutManager.setMaxVisibleItems(3)

					iSpotRecyclerView.layoutManager = layoutManager
					iSpotRecyclerView.setHasFixedSize(true)
					iSpotRecyclerView.adapter = IspotAdapter(
						context,
						itemsList
					) { ad -> listener?.adPressed(ad) }
					iSpotRecyclerView.addOnScrollListener(CenterScrollListener())
					DefaultChildSelectionListener.initCenterItemListener(
						CenterItemClickListener(itemsList, context, this),
						iSpotRecyclerView,
						layoutManager
					)

					// A new Timer on every call, because the one cancelled in onPause cannot be
					// reused.
					iSpotTimer = Timer()
					// The delay of 0 runs the first slide at once; after that it repeats every
					// 7000 ms, with each period measured from the previous run.
					iSpotTimer?.schedule(
						object : TimerTask() {
							override fun run() {
								// Moves the carousel to the next ad on the UI thread
								(context as? Activity)?.runOnUiThread {
									// Wraps to the first ad after the last one. With 3 ads and the
									// center at position 2, it scrolls to (2 + 1) % 3 = 0.
									// itemsList.size is at least 1 here, so the modulo cannot divide
									// by zero.
									view?.findViewById<RecyclerView>(R.id.iSpotRecyclerView)?.smoothScrollToPosition((layoutManager.centerItemPosition + 1) % itemsList.size)
								}
							}
						},
						0, 7000)
				} else {
					// An empty ads array hides the carousel; noISpotAdsContainerView keeps its
					// visibility from the layout.
					iSpotRecyclerView.visibility = View.GONE
				}
			} ?: run {
				// With no stored ads at all, the carousel is hidden in the same way.
				iSpotRecyclerView.visibility = View.GONE
			}
		}
	}

	/**
	 * Callbacks the host activity must provide; onAttach enforces this.
	 */
	interface HomeFragmentInteractionListener {
		fun loadHomeFragment(type: FragmentType)
		fun adPressed(ad: ISpotDirectAd)
		/**
		 * Unlike the fragment's own ddbbEntityClicked, this has no shortcut parameter, because the
		 * fragment handles shortcuts itself.
		 */
		fun ddbbEntityClicked(
			club: FavouriteClub?,
			competition: FavouriteCompetition?,
			player: FavouritePlayer?,
			team: FavouriteTeam?,
			imageView: ImageView?,
			txtView: TextView?
		)

		fun newSelected(newItem: New?)
		fun videoSelected(video: Video?)
	}

	/**
	 * Wires the six icons to fixed destinations; each tap is dropped if the fragment is detached.
	 */
	private fun setUpListeners() {
		icon1.setOnClickListener { listener?.loadHomeFragment(FragmentType.Competitions) }
		icon2.setOnClickListener { listener?.loadHomeFragment(FragmentType.Favourites) }
		icon3.setOnClickListener { listener?.loadHomeFragment(FragmentType.Settings) }

		icon4.setOnClickListener { listener?.loadHomeFragment(FragmentType.Twitter) }
		icon5.setOnClickListener { listener?.loadHomeFragment(FragmentType.Contact) }
		icon6.setOnClickListener { listener?.loadHomeFragment(FragmentType.Notifications) }
	}

	//region Buttons Bar Load Data

	private fun loadFavouriteTeams() {
		// Runs on the main dispatcher. Before touching buttonsBarView, whose getter calls
		// requireView, it checks that the view still exists.
		GlobalScope.launch(Dispatchers.Main) {
			val context = listener as? Context
			// Without a host there is nothing to read, so the empty state for this type is shown.
			if (context == null) {
				noItems(ButtonsBarType.FavouriteTeams)
				return@launch
			}

			favouriteTeams = DatabaseRepository(context).teams()
			if (favouriteTeams?.isNotEmpty() == true && view != null) {
				// Each load installs a new vertical layout manager and a new adapter in the bar's
				// RecyclerView.
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).layoutManager = LinearLayoutManager(context)
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).adapter = HomeEntitiesAdapter(
					context,
					this@HomeFragment,
					DatabaseEntity.Team,
					favouriteTeams!!
				)
				// An empty list or a missing view falls to the else branch and shows the empty
				// state instead.
				buttonsBarView.hideNoItems()
			} else {
				noItems(ButtonsBarType.FavouriteTeams)
			}
		}
	}

	/**
	 * Same pattern as loadFavouriteTeams, for shortcuts with DatabaseEntity.Shortcut.
	 */
	private fun loadShortcuts() {
		GlobalScope.launch(Dispatchers.Main) {
			val context = listener as? Context
			if (context == null) {
				noItems(ButtonsBarType.Shortcuts)
				return@launch
			}

			favouriteShortcuts = DatabaseRepository(context).shortcuts()
			if (favouriteShortcuts?.isNotEmpty() == true && view != null) {
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).layoutManager = LinearLayoutManager(context)
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).adapter = HomeEntitiesAdapter(
					context,
					this@HomeFragment,
					DatabaseEntity.Shortcut,
					favouriteShortcuts!!
				)
				buttonsBarView.hideNoItems()
			} else {
				noItems(ButtonsBarType.Shortcuts)
			}
		}
	}

	/**
	 * Same pattern, for players with DatabaseEntity.Player.
	 */
	private fun loadFavouritePlayers() {
		GlobalScope.launch(Dispatchers.Main) {
			val context = listener as? Context
			if (context == null) {
				noItems(ButtonsBarType.FavouritePlayers)
				return@launch
			}

			favouritePlayers = DatabaseRepository(context).players()

			if (favouritePlayers?.isNotEmpty() == true && view != null) {
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).layoutManager = LinearLayoutManager(context)
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).adapter = HomeEntitiesAdapter(
					context,
					this@HomeFragment,
					DatabaseEntity.Player,
					favouritePlayers!!
				)
				buttonsBarView.hideNoItems()
			} else {
				noItems(ButtonsBarType.FavouritePlayers)
			}
		}
	}

	/**
	 * Same pattern, for competitions with DatabaseEntity.Competition.
	 */
	private fun loadFavouriteCompetitions() {
		GlobalScope.launch(Dispatchers.Main) {
			val context = listener as? Context
			if (context == null) {
				noItems(ButtonsBarType.FavouriteCompetitions)
				return@launch
			}

			favouriteCompetitions = DatabaseRepository(context).competitions()

			if (favouriteCompetitions?.isNotEmpty() == true && view != null) {
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).layoutManager = LinearLayoutManager(context)
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).adapter = HomeEntitiesAdapter(
					context,
					this@HomeFragment,
					DatabaseEntity.Competition,
					favouriteCompetitions!!
				)
				buttonsBarView.hideNoItems()
			} else {
				noItems(ButtonsBarType.FavouriteCompetitions)
			}
		}
	}

	/**
	 * Same pattern, for clubs with DatabaseEntity.Club.
	 */
	private fun loadFavouriteClubs() {
		GlobalScope.launch(Dispatchers.Main) {
			val context = listener as? Context
			if (context == null) {
				noItems(ButtonsBarType.FavouriteClubs)
				return@launch
			}

			favouriteClubs = DatabaseRepository(context).clubs()

			if (favouriteClubs?.isNotEmpty() == true && view != null) {
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).layoutManager = LinearLayoutManager(context)
				buttonsBarView.findViewById<RecyclerView>(R.id.buttonsBarRecyclerView).adapter = HomeEntitiesAdapter(
					context,
					this@HomeFragment,
					DatabaseEntity.Club,
					favouriteClubs!!
				)
				buttonsBarView.hideNoItems()
			} else {
				noItems(ButtonsBarType.FavouriteClubs)
			}
		}
	}

	private fun noItems(type: ButtonsBarType) {
		// Uses the nullable view, so it does nothing instead of throwing when the view is gone.
		view?.findViewById<ButtonsBarView>(R.id.buttonsBarView)?.showNoItems(type)
	}

	//endregion

	override fun ddbbEntityClicked(
		club: FavouriteClub?,
		competition: FavouriteCompetition?,
		player: FavouritePlayer?,
		shortcut: FavouriteShortcut?,
		team: FavouriteTeam?,
		imageView: ImageView?,
		txtView: TextView?
	) {
		(listener as? Context)?.let { context ->
			shortcut?.let { RestRepository.getInstance().seasonSelected(it.seasonId) }
			when {
				// The first non-null entity in the order club, competition, player, shortcut, team
				// wins. For example, a call with both club and team set forwards only the club.
				// When a shortcut is present, seasonSelected has already run before this choice.
				club != null -> listener?.ddbbEntityClicked(club, null, null, null, imageView, txtView)
				competition != null -> listener?.ddbbEntityClicked(null, competition, null, null, imageView, txtView)
				player != null -> listener?.ddbbEntityClicked(null, null, player, null, imageView, txtView)
				// Shortcuts are not passed to the host; they are sent as a local "seeShortcut"
				// broadcast.
				shortcut != null -> LocalBroadcastManager.getInstance(context).sendBroadcast(
					Intent("seeShortcut").apply {
						putExtra("competitionId", shortcut.competitionId)
						putExtra("phaseId", shortcut.phaseId)
						// A null groupId becomes -1, and the group is sent as a string, while the
						// competition and phase ids keep their own types.
						putExtra("groupId", (shortcut.groupId ?: -1).toString())
						putExtra("fromDatabase", true)
					}
				)
				team != null -> listener?.ddbbEntityClicked(null, null, null, team, imageView, txtView)
				else -> {}
			}
		}
	}

	// The layout's views by id.
	private val buttonsBarView get() = requireView().findViewById<ButtonsBarView>(R.id.buttonsBarView)
	/**
	 * Every getter runs findViewById on each access and throws IllegalStateException through
	 * requireView when there is no view, so they are valid only between onCreateView and
	 * onDestroyView.
	 */
	private val newsDecorativeTextView get() = requireView().findViewById<TextView>(R.id.newsDecorativeTextView)
	private val youtubeDecorativeTextView get() = requireView().findViewById<TextView>(R.id.youtubeDecorativeTextView)
	private val separatorView get() = requireView().findViewById<View>(R.id.separatorView)
	private val separatorView1 get() = requireView().findViewById<View>(R.id.separatorView1)
	private val separatorView3 get() = requireView().findViewById<View>(R.id.separatorView3)
	private val verticalView1 get() = requireView().findViewById<View>(R.id.verticalView1)
	private val verticalView2 get() = requireView().findViewById<View>(R.id.verticalView2)
	private val classicHomeImageView11 get() = requireView().findViewById<ImageView>(R.id.classicHomeImageView11)
	private val classicHomeImageView12 get() = requireView().findViewById<ImageView>(R.id.classicHomeImageView12)
	private val classicHomeImageView13 get() = requireView().findViewById<ImageView>(R.id.classicHomeImageView13)
	private val classicHomeImageView21 get() = requireView().findViewById<ImageView>(R.id.classicHomeImageView21)
	private val classicHomeImageView22 get() = requireView().findViewById<ImageView>(R.id.classicHomeImageView22)
	private val classicHomeImageView23 get() = requireView().findViewById<ImageView>(R.id.classicHomeImageView23)
	private val newsEmptyTextView get() = requireView().findViewById<TextView>(R.id.newsEmptyTextView)
	private val newsEmptyImageView get() = requireView().findViewById<ImageView>(R.id.newsEmptyImageView)
	private val latestYoutubeVideosEmptyTextView get() = requireView().findViewById<TextView>(R.id.latestYoutubeVideosEmptyTextView)
	private val latestYoutubeVideosEmptyImageView get() = requireView().findViewById<ImageView>(R.id.latestYoutubeVideosEmptyImageView)
	private val noISpotAdsImageView get() = requireView().findViewById<ImageView>(R.id.noISpotAdsImageView)
	private val noISpotAdsContainerView get() = requireView().findViewById<View>(R.id.noISpotAdsContainerView)
	private val homeNestedScrollView get() = requireView().findViewById<View>(R.id.homeNestedScrollView)
	private val classicHomeContainerView get() = requireView().findViewById<View>(R.id.classicHomeContainerView)
	private val newsRecyclerView get() = requireView().findViewById<RecyclerView>(R.id.newsRecyclerView)
	private val latestYoutubeVideosRecyclerView get() = requireView().findViewById<RecyclerView>(R.id.latestYoutubeVideosRecyclerView)
	private val iSpotRecyclerView get() = requireView().findViewById<RecyclerView>(R.id.iSpotRecyclerView)
	private val icon1 get() = requireView().findViewById<View>(R.id.icon1)
	private val icon2 get() = requireView().findViewById<View>(R.id.icon2)
	private val icon3 get() = requireView().findViewById<View>(R.id.icon3)
	private val icon4 get() = requireView().findViewById<View>(R.id.icon4)
	private val icon5 get() = requireView().findViewById<View>(R.id.icon5)
	private val icon6 get() = requireView().findViewById<View>(R.id.icon6)

	// Observers
	private val newsObserver = NewsObserver<Any>(this)
	/**
	 * Holds this fragment and is registered in onActivityCreated, so it reads the views through
	 * requireView only while the view lifecycle is active.
	 */
	private val latestYoutubeVideosObserver = LatestYoutubeVideosObserver(this)
}
