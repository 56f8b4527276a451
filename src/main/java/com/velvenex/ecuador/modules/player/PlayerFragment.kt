/*
 * Shows one player's detail screen, filling the header of the hosting MainActivity and three
 * sections: stats, teams and sanctions. newInstance passes a map with the id, name and image.
 * onResume asks the view model for the player, and playerObserver hands each delivered player to
 * playerRetrieved, which rebinds every section, the season picker and the favourite animation. The
 * call order matters: onAttach sets listener, onCreate reads the arguments, onActivityCreated
 * creates viewModel, and onResume uses all three. The host is both the team-pick receiver and the
 * Context for colours, layouts and broadcasts, and a season pick asks for a fresh load of that
 * season.
 */
package com.velvenex.ecuador.modules.player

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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.flaviofaria.kenburnsview.KenBurnsView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.PlayerDetails
import com.velvenex.ecuador.entities.PlayerTeam
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.TeamPlayerSeason
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.rest.RestRepository
import com.velvenex.ecuador.helpers.smallYears
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity
import com.velvenex.ecuador.modules.team.TeamPlayerSeasonsAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

const val TAG = "PlayerFragment"

class PlayerFragment : BaseFragment() {

    /**
     * Set in onAttach to the host and cleared in onDetach. Every view, colour and broadcast access
     * goes through casts of it to Context or MainActivity, so while it is null the as? casts skip
     * their work and the hard casts throw.
     */
    internal var listener: PlayerFragmentInteractionListener? = null
    /**
     * False while the closed constraint set is on screen, so the next tap on the seasons button
     * applies fragment_player_opened.
     */
    private var isSeasonsOpened = false
    /**
     * Flipped on every favourite tap, whether or not the subscribe or unsubscribe request later
     * succeeds.
     */
    var isAnimationReversed = false
    /**
     * Last player handed to playerRetrieved; null until the first load with data arrives.
     */
    private var player: PlayerDetails? = null
    /**
     * The three section adapters are built anew on every playerRetrieved call rather than updated
     * in place.
     */
    private var playerSanctionsAdapter: PlayerSanctionsAdapter? = null
    private var playerStatsAdapter: PlayerStatsAdapter? = null
    private var playerTeamsAdapter: PlayerTeamsAdapter? = null
    /**
     * Assigned only when a delivered player has seasons; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var seasonsAdapter: TeamPlayerSeasonsAdapter
    /**
     * The arguments map from newInstance; the keys read are playerName, playerId and playerImage.
     */
    private lateinit var playerDetails: HashMap<String, String>
    /**
     * Season whose data is shown. It is reset to the active season in onCreate and onResume, and
     * replaced when a season is tapped in the picker.
     */
    private lateinit var currentSeasonId: String
    /**
     * Assigned in onActivityCreated, which runs before onResume, the first method that calls it.
     */
    internal lateinit var viewModel: PlayerViewModel
    /**
     * Resources without data, such as a pending or failed load, are ignored, so the screen keeps
     * showing the last player.
     */
    private val playerObserver = Observer<Resource<PlayerDetails>> { resource ->
        resource?.data?.let { playerRetrieved(it) }
    }
    /**
     * They write the favourite's database row, which isFavourite() reads; the Lottie view was
     * already animated on click.
     */
    private val subscribeToPlayerObserver = SubscribeToPlayerObserver<Any>(this)
    private val unsubscribeToPlayerObserver = UnsubscribeToPlayerObserver<Any>(this)
    
    /**
     * The host receives the tapped row's image and name views along with the team, not only the
     * data.
     */
    interface PlayerFragmentInteractionListener {
        fun teamPicked(teamImageView: ImageView, teamTextView: TextView, team: PlayerTeam)
    }
    
    companion object {
        /**
         * Stores the map as a Serializable under "playerDetails". onCreate reads it back under the
         * same key and throws IllegalArgumentException if it is missing or is not a HashMap.
         */
        fun newInstance(dictionary: HashMap<String, String>): PlayerFragment {
            val fragment = PlayerFragment()
            val bundle = Bundle()
            bundle.putSerializable("playerDetails", dictionary)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * A host that does not implement the interface is refused with a RuntimeException, so listener
     * is non-null from here until onDetach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PlayerFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement PlayerFragmentInteractionListener")
        }
    }

    /**
     * The hard cast of listener means this must run between onAttach and onDetach. The receiver
     * gets FragmentType.Player under "type".
     */
    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", FragmentType.Player)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    /**
     * Colours the section headers, the empty-state texts and the seasons button. Dark mode uses
     * almostGray text on a lighterAlmostBlack button; light mode uses almostBlack text on
     * darkerAlmostGray. requireView() throws if the view does not exist yet, and without a
     * listener nothing changes.
     */
    override fun themeManagement() {
        (listener as? Context)?.apply {
            val whiteText = ContextCompat.getColor(this, R.color.almostGray)
            val blackText = ContextCompat.getColor(this, R.color.almostBlack)
            val darkBackground = ContextCompat.getColor(this, R.color.darkerAlmostGray)
            val lightBackground = ContextCompat.getColor(this, R.color.lighterAlmostBlack)
            if (ThemeHelper.isDark(this)) {
                requireView().findViewById<TextView>(R.id.playerStatsHeaderTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.noPlayerStatsTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.playerTeamsHeaderTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.noPlayerTeamsTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.playerSanctionsHeaderTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.noPlayerSanctionsTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.playerAdvancedStatsHeaderTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.noPlayerAdvancedStatsTextView).setTextColor(whiteText)
                requireView().findViewById<TextView>(R.id.otherSeasonsTextView).setTextColor(whiteText)
                DrawableCompat.setTint(requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).drawable, whiteText)
                requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).backgroundTintList = ColorStateList.valueOf(lightBackground)
            } else {
                requireView().findViewById<TextView>(R.id.playerStatsHeaderTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.noPlayerStatsTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.playerTeamsHeaderTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.noPlayerTeamsTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.playerSanctionsHeaderTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.noPlayerSanctionsTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.playerAdvancedStatsHeaderTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.noPlayerAdvancedStatsTextView).setTextColor(blackText)
                requireView().findViewById<TextView>(R.id.otherSeasonsTextView).setTextColor(blackText)
                DrawableCompat.setTint(requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).drawable, blackText)
                requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).backgroundTintList = ColorStateList.valueOf(darkBackground)
            }
        }
    }

    /**
     * This screen sends show=false for help and show=true for back. Like notifyFragmentIndex, both
     * broadcasts need an attached listener because of the hard cast.
     */
    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    /**
     * From here on, the as? casts do nothing and the broadcast methods must not be called.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, and all three observers use the fragment
        // itself as lifecycle owner.
        viewModel = ViewModelProviders.of(this).get(PlayerViewModel::class.java)
        viewModel.playerLiveData.observe(this, playerObserver)
        // Subscribe and unsubscribe replies come back through these two observers, never through
        // playerObserver.
        viewModel.subscribeToPlayerLiveData.observe(this, subscribeToPlayerObserver)
        viewModel.unsubscribeToPlayerLiveData.observe(this, unsubscribeToPlayerObserver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Only the HashMap type is checked at run time; the String key and value types are an
            // unchecked assumption.
            val details = it.getSerializable("playerDetails") as? HashMap<String, String>
            details?.let {
                playerDetails = it
                // Falls back from the active season id to the repository's current season
                // identifier, then to an empty string.
                currentSeasonId = RestRepository.getInstance().activeSeasonId() ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""
                // The header can only be set when hosted by MainActivity; any other host is rejected
                (listener as? MainActivity)?.apply {
                    // The header lives in the host's collapsing toolbar, so it is reached through
                    // the activity; this fragment's own view does not exist yet in onCreate.
                    findViewById<TextView>(R.id.collapsingCenterTextView).text = String.format(
                        getString(R.string.team_header),
                        it["playerName"],
                        smallYears(RestRepository.getInstance().activeSeason() ?: RestRepository.getInstance().currentSeason()?.name ?: ""))
                }
            } ?: throw IllegalArgumentException("PlayerFragment necesita details válido")
        } ?: throw IllegalArgumentException("PlayerFragment necesita un stadiumId válido")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views are wired only after inflation, and the player data arrives later through
        // playerRetrieved.
        setUpViews()
        setUpListeners()
    }

    private fun setUpViews() {
        // Turns on nested scrolling for the player scroll view, so its scrolls are passed to
        // nested-scrolling parents.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<NestedScrollView>(R.id.playerNestedScrollView), true)
    }

    private fun setUpListeners() {
        requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).setOnClickListener(object : View.OnClickListener {
            // Each tap animates playerContainerView to the other layout's constraints with
            // ChangeBounds over 350 ms and a slight overshoot. beginDelayedTransition must come
            // before applyTo, or the change is not animated.
            override fun onClick(view: View?) {
                (listener as? Context)?.let { context ->
                    val endConstraintSet = ConstraintSet().apply {
                        // Picks the layout being moved to, from the state before the flip at the
                        // end: when closed, fragment_player_opened is cloned.
                        clone(context, if (!this@PlayerFragment.isSeasonsOpened) {
                            R.layout.fragment_player_opened
                        } else {
                            R.layout.fragment_player_closed
                        })
                    }
                    val transition = ChangeBounds().apply {
                        setDuration(350)
                        setInterpolator(OvershootInterpolator(0.8f))
                    }
                    TransitionManager.beginDelayedTransition(requireView().findViewById(R.id.playerContainerView), transition)
                    // applyTo sets constraints for the container's children whose ids appear in
                    // the cloned layout.
                    endConstraintSet.applyTo(requireView().findViewById(R.id.playerContainerView))
                    // Uses the pre-flip state: opening shows ic_arrow_up and closing shows
                    // ic_arrow_down.
                    if (!this@PlayerFragment.isSeasonsOpened) {
                        requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).setImageResource(R.drawable.ic_arrow_up)
                    } else {
                        requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).setImageResource(R.drawable.ic_arrow_down)
                    }
                    // setImageResource installs a new drawable, so the theme tint has to be
                    // applied again.
                    val color = if(ThemeHelper.isDark(context)) R.color.almostGray else R.color.almostBlack
                    DrawableCompat.setTint(requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).drawable, ContextCompat.getColor(context, color))
                    this@PlayerFragment.isSeasonsOpened = !this@PlayerFragment.isSeasonsOpened
                    requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).show()
                }
            }
        })
    }

    /**
     * Runs on every return to the screen. It resets currentSeasonId to the active season,
     * discarding an earlier pick, then asks for the player through the one-argument call;
     * playerObserver is the only path by which a load reaches playerRetrieved.
     */
    override fun onResume() {
        super.onResume()
        currentSeasonId = RestRepository.getInstance().activeSeasonId() ?: RestRepository.getInstance().currentSeason()?.identifier ?: ""
        // A missing playerId is sent as an empty string instead of skipping the request.
        viewModel.player(playerDetails["playerId"] ?: "")
        // Without a playerImage entry, both header images are left as they were.
        playerDetails["playerImage"]?.let {
            (listener as? MainActivity)?.apply {
                val defaultPlayerImage = RequestOptions().error(R.drawable.default_player).placeholder(R.drawable.default_player).centerCrop()
                // The toolbar image is center-cropped; the round header image is circle-cropped
                // and has its own circular placeholder and error image.
                val defaultRoundedPlayerImage = RequestOptions().error(R.drawable.default_player_circle).placeholder(R.drawable.default_player_circle).apply(RequestOptions.circleCropTransform())
                // Only an address starting with "http" that contains no "default" in any letter
                // case is fetched. For example, a value ending in "Default.jpg" or a relative path
                // gets the bundled images instead.
                if (it.startsWith("http") && !it.toLowerCase().contains("default")) {
                    Glide.with(this@PlayerFragment).load(it).apply(defaultPlayerImage).into(findViewById<KenBurnsView>(R.id.kenBurgsToolbarView))
                    Glide.with(this@PlayerFragment).load(it).apply(defaultRoundedPlayerImage).into(findViewById<ImageView>(R.id.collapsingCenterImageView))
                } else {
                    Glide.with(this@PlayerFragment).load(R.drawable.default_player).apply(defaultPlayerImage).into(findViewById<KenBurnsView>(R.id.kenBurgsToolbarView))
                    // The bundled circle drawable is loaded without the circle-crop options.
                    Glide.with(this@PlayerFragment).load(R.drawable.default_player_circle).into(findViewById<ImageView>(R.id.collapsingCenterImageView))
                }
            }
        }
        (listener as? MainActivity)?.apply {
            // Rebuilt on every resume from the repository's current season data, using the season
            // name passed through smallYears.
            findViewById<TextView>(R.id.collapsingCenterTextView).text = String.format(getString(R.string.team_header), playerDetails["playerName"], smallYears(RestRepository.getInstance().activeSeason() ?: RestRepository.getInstance().currentSeason()?.name ?: ""))
        }
    }

    /**
     * Apart from storing the player, this does nothing unless the host is MainActivity. It sets
     * the favourite animation range, replaces the favourite tap listener, and for each section
     * either builds a fresh adapter or shows the empty-state text.
     */
    fun playerRetrieved(player: PlayerDetails) {
        this.player = player
        (listener as? MainActivity)?.apply {
            // Dispatchers.Main posts the block, so isFavourite() is read and the animation range
            // is set only after this method returns.
            GlobalScope.launch(Dispatchers.Main) {
                // A favourite starts with the 0.5–1.0 segment; any other answer, including null,
                // starts with 0.0–0.5.
                if (player.isFavourite() == true) {
                    findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).setMinAndMaxProgress(0.5f, 1.0f)
                } else {
                    findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).setMinAndMaxProgress(0.0f, 0.5f)
                }
            }
            // The listener is replaced on each retrieval, so a tap acts on the player from the
            // latest delivery.
            findViewById<LottieAnimationView>(R.id.favouriteOrNotLottieAnimationView).setOnClickListener { GlobalScope.launch(Dispatchers.Main) {
                val favouriteView = it as LottieAnimationView
                // The favourite state is the database row that the subscribe and unsubscribe
                // observers write, so the next click sees the new state only after the server
                // reply carries data.
                if (player.isFavourite() != true) {
                    // Subscribing plays the 0.0–0.5 segment and unsubscribing the 0.5–1.0 segment.
                    // A null isFavourite() counts as not favourite and subscribes.
                    favouriteView.setMinAndMaxProgress(0.0f, 0.5f)
                    this@PlayerFragment.viewModel.subscribeToPlayer(player)
                } else {
                    favouriteView.setMinAndMaxProgress(0.5f, 1.0f)
                    // Unsubscribing takes a Long, so the identifier must be numeric here or
                    // toLong() throws NumberFormatException.
                    this@PlayerFragment.viewModel.unsubscribeToPlayer(player.identifier.toLong())
                }
                isAnimationReversed = !isAnimationReversed
                // playAnimation starts the newly set segment from its beginning, and loop(false)
                // makes it play once. Pausing first stops a segment left running by the previous
                // tap.
                favouriteView.loop(false)
                favouriteView.pauseAnimation()
                favouriteView.playAnimation()
            } }
            // With no seasons, the button is hidden and the picker keeps whatever adapter it had
            // before; otherwise a new horizontal picker is built and given currentSeasonId.
            if (!player.seasons().isNullOrEmpty()) {
                player.seasons()?.let {
                    requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).show()
                    requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView).layoutManager = LinearLayoutManager(this@apply, RecyclerView.HORIZONTAL, false)
                    requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView).setHasFixedSize(true)
                    // A season tap records that season and asks for the player's data for it. Once
                    // delivered through playerObserver, playerRetrieved rebuilds this picker with
                    // the new id.
                    TeamPlayerSeasonsAdapter(this@apply, it, this@PlayerFragment.currentSeasonId, { season: TeamPlayerSeason ->
                        this@PlayerFragment.currentSeasonId = season.identifier
                        this@PlayerFragment.viewModel.player(player.identifier, season.identifier)
                    }).apply {
                        seasonsAdapter = this
                        requireView().findViewById<RecyclerView>(R.id.otherSeasonsRecyclerView).adapter = this
                    }
                }
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.seasonsFloatingButton).hide()
            }
            // Each section shows either its list or its empty-state text, never both. When a
            // section is empty, its previous adapter stays on the hidden list.
            if (!player.stats.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.playerStatsRecyclerView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.noPlayerStatsTextView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.playerStatsRecyclerView).layoutManager = LinearLayoutManager(this@apply)
                playerStatsAdapter = PlayerStatsAdapter(this@apply, player.stats, requireView().findViewById(R.id.playerStatsRecyclerView))
                requireView().findViewById<RecyclerView>(R.id.playerStatsRecyclerView).adapter = playerStatsAdapter
            } else {
                requireView().findViewById<RecyclerView>(R.id.playerStatsRecyclerView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noPlayerStatsTextView).visibility = View.VISIBLE
            }
            if (!player.teams.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.playerTeamsRecyclerView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.noPlayerTeamsTextView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.playerTeamsRecyclerView).layoutManager = LinearLayoutManager(this@apply)
                // A lone team is given mainTeam = 1 on the PlayerDetails object itself, before the
                // adapter reads it.
                if (player.teams.size == 1) {
                    player.teams[0].mainTeam = 1
                }
                // True only when the shown season equals the active one. With active "15" and a
                // picked "12" the flag is false. Elvis binds tighter than ==, so the comparison
                // falls back to the current season identifier, then to "". If all of these are
                // missing, "" equals "" and the flag is true.
                playerTeamsAdapter = PlayerTeamsAdapter(this@apply, player.teams, requireView().findViewById(R.id.playerTeamsRecyclerView), this@PlayerFragment.currentSeasonId == RestRepository.getInstance().activeSeasonId() ?: RestRepository.getInstance().currentSeason()?.identifier ?: "") { teamImageView, teamTextView, team ->
                    this@PlayerFragment.listener?.teamPicked(teamImageView, teamTextView, team)
                }
                requireView().findViewById<RecyclerView>(R.id.playerTeamsRecyclerView).adapter = playerTeamsAdapter
            } else {
                requireView().findViewById<RecyclerView>(R.id.playerTeamsRecyclerView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noPlayerTeamsTextView).visibility = View.VISIBLE
            }
            if (!player.sanctions.isNullOrEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.playerSanctionsRecyclerView).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.noPlayerSanctionsTextView).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.playerSanctionsRecyclerView).layoutManager = LinearLayoutManager(this@apply)
                playerSanctionsAdapter = PlayerSanctionsAdapter(this@apply, player.sanctions, requireView().findViewById(R.id.playerSanctionsRecyclerView))
                requireView().findViewById<RecyclerView>(R.id.playerSanctionsRecyclerView).adapter = playerSanctionsAdapter
            } else {
                requireView().findViewById<RecyclerView>(R.id.playerSanctionsRecyclerView).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.noPlayerSanctionsTextView).visibility = View.VISIBLE
            }
        }
    }
}
