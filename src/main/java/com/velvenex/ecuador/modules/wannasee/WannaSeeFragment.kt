/*
 * Shows matches near the user on a map and in a list, filtered by a time window and a distance
 * radius. The map loads first. Once it is ready and fine location is granted, one location fix is
 * taken and the view model is asked for matches within 50 km over the next 72 hours. The result
 * comes through an observer, which stores it in matches and calls wannaSeeRetrieved; that method
 * runs again whenever the sort, hours or distance control changes. Each run filters the stored
 * list against myLocation, redraws every marker, and fills the list either under competition
 * headers or in distance order, capped at 25 rows.
 */
package com.velvenex.ecuador.modules.wannasee

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ramotion.fluidslider.FluidSlider
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.WannaSeeMatch
import com.velvenex.ecuador.helpers.DialogHelper
import com.velvenex.ecuador.helpers.PermissionUtils
import com.velvenex.ecuador.helpers.StickHeaderItemDecoration
import com.velvenex.ecuador.helpers.prefs
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.HelpFragmentInterface
import com.velvenex.ecuador.modules.main.MainActivity

import java.text.ParseException
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Needs a host context that implements WannaSeeFragmentInteractionListener. That listener is also
 * cast to Context, Activity or MainActivity for dialogs, broadcasts and permission checks, so most
 * work is skipped once onDetach clears it.
 */
class WannaSeeFragment : BaseFragment(), OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback, HelpFragmentInterface {

    //region Properties

    // The fragment_wanna_see views the screen reads (these stood as kotlinx synthetic accessors).
    private val wannaSeeNestedScrollView: NestedScrollView get() = requireView().findViewById(R.id.wannaSeeNestedScrollView)
    /**
     * Unlike the other view getters, this one uses view? so it yields null instead of throwing
     * when there is no view; the lifecycle forwarding below relies on that. Each getter looks the
     * view up again on every access.
     */
    private val mapsView: MapView? get() = view?.findViewById(R.id.mapsView)
    private val sortImageView: ImageView get() = requireView().findViewById(R.id.sortImageView)
    private val hoursImageView: ImageView get() = requireView().findViewById(R.id.hoursImageView)
    private val distanceTextView: TextView get() = requireView().findViewById(R.id.distanceTextView)
    private val fluidSlider: FluidSlider get() = requireView().findViewById(R.id.fluidSlider)
    private val wannaSeeMatchesRecyclerView: RecyclerView get() = requireView().findViewById(R.id.wannaSeeMatchesRecyclerView)
    private val emptyStateContainerView: View get() = requireView().findViewById(R.id.emptyStateContainerView)
    private val emptyStateRetryCardView: View get() = requireView().findViewById(R.id.emptyStateRetryCardView)
    private val emptyStateDescriptionView: TextView get() = requireView().findViewById(R.id.emptyStateDescriptionView)

    /**
     * Assigned in onActivityCreated and used by the location callback, so it must be set before
     * the first fix arrives.
     */
    private lateinit var viewModel: WannaSeeViewModel
    /**
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    private val LOCATION_PERMISSION_REQUEST_CODE = 1
    private var listener: WannaSeeFragmentInteractionListener? = null
    /**
     * Created in onViewCreated only when the listener is an Activity; if it stays null, no
     * location is ever requested, because both request calls go through ?.
     */
    private var mFusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Built in onMapReady, before either call that requests location updates reads it.
     */
    private var mLocationRequest: LocationRequest? = null
    private var mPermissionDenied: Boolean = false
    private var googleMap: GoogleMap? = null
    /**
     * 0 means grouped by category (typeCategory) and 1 means sorted by distance (typeDistance);
     * the sort button flips it.
     */
    private var typeFilter: Int = 0
    private var typeCategory: Int = 0
    private var categoriesAdapter: WannaSeeCategoryAdapter? = null
    private var categoriesDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Starts at typeHours72, so the first filtering uses a three-day window, the same span the
     * query asks for. The hours button cycles it 24, 48, 72.
     */
    private var typeHoras: Int = 2
    private var typeHours24: Int = 0
    private val typeHours48: Int = 1
    private val typeHours72: Int = 2
    private val typeDistance: Int = 1
    /**
     * Upper end of the slider in km, and the radius sent to nearMatches.
     */
    private val max: Int = 50
    private val min: Int = 1
    // Interval is 50 - 1 = 49, includes 1 as is the minimum calculation value.
    private val total: Int = max - min
    /**
     * Set from the first fix in mLocationCallback. wannaSeeRetrieved does nothing while it is
     * null, so the controls have no visible effect before a fix.
     */
    private var myLocation: Location? = null
    private var distanceAdapter: WannaSeeDistanceAdapter? = null
    /**
     * The last data delivered by the observer. It may be null, which leaves the list empty and
     * skips the welcome dialog.
     */
    private var matches: List<WannaSeeMatch>? = null
    private val images: HashMap<Marker, Boolean> = HashMap()
    /**
     * Maps each match to its marker; matchPicked uses it to open a marker's info window. Rebuilt
     * on every run of wannaSeeRetrieved.
     */
    private val markers: HashMap<WannaSeeMatch, Marker> = HashMap()
    /**
     * Reverse of markers; the marker click listener and the info window adapter use it to find a
     * marker's match.
     */
    private val markersAdapters: HashMap<Marker, WannaSeeMatch> = HashMap()
    /**
     * Registered in onMapReady or after the permission is granted, and removed again in onPause.
     */
    private val mLocationCallback = object : LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult?) {
            locationResult?.locations?.let { locations ->
                if (locations.size > 0) {
                    // The last entry in the batch is the newest fix.
                    myLocation = locations.last()
                    // Only the first location fix is needed.
                    mFusedLocationClient?.removeLocationUpdates(this)
                    // This is the only call that loads matches. It always asks for the next 72 hours
                    // within the slider's largest distance, and the hour and distance choices are
                    // applied afterwards, in wannaSeeRetrieved.
                    viewModel.nearMatches(
                        myLocation!!.latitude,
                        myLocation!!.longitude,
                        72,
                        max
                    )
                }
            }
        }
    }

    /**
     * Skips LOADING, so the loading dialog stays up. Any other status, success or error, hides the
     * dialog, replaces matches with the resource data (possibly null) and refilters without
     * toasts.
     */
    private var wannaSeeObserver: Observer<Resource<List<WannaSeeMatch>>> = Observer { resource ->
        if (resource?.status == Resource.Status.LOADING) return@Observer
        (listener as? Activity)?.let { DialogHelper.getInstance().showLoadingAlert(it, show = false) }
        matches = resource?.data
        wannaSeeRetrieved()
    }

    //endregion

    //region Lifecycle

    companion object {
        fun newInstance() = WannaSeeFragment()

    }
    
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws when the host does not implement the listener, so the fragment can only be
        // attached to such a host.
        if (context is WannaSeeFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OtherAppsFragmentInteractionListener")
        }
    }

    /**
     * Tells the host by local broadcast that this screen is shown. The fragment must be attached,
     * because the listener is cast to Context.
     */
    override fun notifyFragmentIndex() {
        val fragmentChangeIntent = Intent("broadCastFragmentIndexChange")
        fragmentChangeIntent.putExtra("type", FragmentType.WannaSee)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(fragmentChangeIntent)
    }

    /**
     * Broadcasts that the help button should be shown for this screen; like the other broadcasts,
     * it needs an attached listener.
     */
    override fun changeHelpVisibility() {
        val changeHelpVisibilityIntent = Intent("changeHelpVisibility")
        changeHelpVisibilityIntent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(changeHelpVisibilityIntent)
    }


    /**
     * Broadcasts that the back button should be hidden on this screen.
     */
    override fun changeBackVisibility() {
        val changeBackVisibilityIntent = Intent("changeBackVisibility")
        changeBackVisibilityIntent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(changeBackVisibilityIntent)
    }

    /**
     * From here on, the blocks guarded by a cast of the listener are skipped.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The view model is scoped to this fragment. It is observed with the fragment as lifecycle
     * owner, so results arrive only while the fragment is at least started.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WannaSeeViewModel::class.java)
        viewModel.wannaSeeLiveData.observe(this, wannaSeeObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wanna_see, container, false)
    }

    /**
     * Restores the MapView from the nested bundle that onSaveInstanceState writes, starts the
     * async map load that ends in onMapReady, and wires the controls. The controls are wired only
     * when the listener is an Activity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewCompat.setNestedScrollingEnabled(wannaSeeNestedScrollView, false)
        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MAPVIEW_BUNDLE_KEY")
        }
        // The MapView must get onCreate before getMapAsync; the bundle is null on first creation.
        mapsView?.onCreate(mapViewBundle)
        mapsView?.getMapAsync(this)
        (listener as? Activity)?.let {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(it)
            // Flips between category and distance order and refilters without toasts.
            sortImageView.setOnClickListener {
                if (typeFilter == typeCategory) {
                    typeFilter = typeDistance
                    sortImageView.setImageResource(R.drawable.sort_by_category)
                } else if (typeFilter == typeDistance) {
                    typeFilter = typeCategory
                    sortImageView.setImageResource(R.drawable.sort_by_distance)
                }
                wannaSeeRetrieved(false)
            }
            // Cycles 24 to 48 to 72 to 24 hours and refilters with a toast.
            hoursImageView.setOnClickListener {
                if (typeHoras == typeHours24) {
                    typeHoras = typeHours48
                    hoursImageView.setImageResource(R.drawable.icon_48h)
                } else if (typeHoras == typeHours48) {
                    typeHoras = typeHours72
                    hoursImageView.setImageResource(R.drawable.icon_72h)
                } else if (typeHoras == typeHours72) {
                    typeHoras = typeHours24
                    hoursImageView.setImageResource(R.drawable.icon_24h)
                }
                wannaSeeRetrieved(true)
            }
            // Only shows or hides the slider; the filter runs again when dragging ends.
            distanceTextView.setOnClickListener {
                if (fluidSlider.visibility == View.VISIBLE) {
                    fluidSlider.visibility = View.GONE
                } else {
                    fluidSlider.visibility = View.VISIBLE
                }
            }
            // Maps the slider's 0..1 position to 1..50 km for the bubble only. For example,
            // position 0.25 gives 1 + 49 * 0.25 = 13.25, shown as 13.
            fluidSlider.positionListener = { pos ->
                val value = min + (total * pos)
                fluidSlider.bubbleText = "${value.toInt()}"
            }
            // When dragging ends, the chosen radius goes into the label, the slider hides, and the
            // map and list are refiltered with a toast.
            fluidSlider.endTrackingListener = {
                val value = min + (total * fluidSlider.position)
                fluidSlider.bubbleText = "${value.toInt()}"
                distanceTextView.text = "${value.toInt()} km"
                fluidSlider.visibility = View.GONE
                wannaSeeRetrieved(true)
            }
            // 1 + 49 * 0.5 = 25.5, so the bubble starts at "25". This is the initial filter
            // radius.
            fluidSlider.position = 0.5f
            val value = min + (total * 0.5f)
            fluidSlider.bubbleText = "${value.toInt()}"
            fluidSlider.startText = "$min km"
            fluidSlider.endText = "$max km"
        }
    }

    /**
     * Called once the map has loaded. The request asks for high accuracy every 30 s, but the
     * callback drops updates after the first fix. Without fine location permission this only asks
     * for it, and the rest happens in onRequestPermissionsResult. With permission, the loading
     * dialog stays shown until the observer hides it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        this.googleMap?.mapType = GoogleMap.MAP_TYPE_HYBRID
        val locationRequestInterval: Long = 30000
        mLocationRequest =
            LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(locationRequestInterval).setFastestInterval(locationRequestInterval)
        (listener as? AppCompatActivity)?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                PermissionUtils.requestPermission(
                    it,
                    LOCATION_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    true
                )
            } else {
                DialogHelper.getInstance().showLoadingAlert(it, R.string.loading, true)
                // Set only after the permission check, since the my-location layer requires
                // ACCESS_FINE_LOCATION.
                this.googleMap?.isMyLocationEnabled = true
                // Updates are delivered on the calling thread's looper, which is the main thread
                // in this map callback.
                mFusedLocationClient?.requestLocationUpdates(
                    mLocationRequest,
                    mLocationCallback,
                    Looper.myLooper()
                )
            }
        }
    }

    /**
     * Handles only the location request code. On grant, it repeats the steps onMapReady takes with
     * permission. On denial, it shows a toast and broadcasts backToRoot to the host.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return
        }
        listener?.let {
            if (PermissionUtils.isPermissionGranted(
                    permissions,
                    grantResults,
                    android.Manifest.permission.ACCESS_FINE_LOCATION
                )
            ) {
                (it as? Activity)?.let {
                    googleMap?.isMyLocationEnabled = true
                    DialogHelper.getInstance().showLoadingAlert(it, R.string.loading, true)
                    mFusedLocationClient?.requestLocationUpdates(
                        mLocationRequest,
                        mLocationCallback,
                        Looper.myLooper()
                    )
                }
            } else {
                (it as? Activity)?.let {
                    Toast.makeText(
                        it,
                        R.string.permission_required_toast,
                        Toast.LENGTH_LONG
                    ).show()
                    mPermissionDenied = false
                    val intent = Intent("backToRoot")
                    LocalBroadcastManager.getInstance(it).sendBroadcast(intent)
                }
            }
        }
    }

    /**
     * Rebuilds the map and list from matches, myLocation and the current controls, and does
     * nothing until there is both a location and an attached Activity. showToasts is true only for
     * the hours button and the slider, so new data and sort changes refilter silently.
     */
    fun wannaSeeRetrieved(showToasts: Boolean = false) {
        (listener as? Activity)?.let {
            myLocation?.let {location ->
                val locationLatLng = LatLng(location.latitude, location.longitude)
                val cal = Calendar.getInstance()
                var dateFinal = cal.time
                var toastsHoras = "24"
                // dateFinal is now plus one, two or three calendar days. Only this upper bound is
                // checked against each match date.
                if (typeHoras == typeHours24) {
                    cal.add(Calendar.DAY_OF_YEAR, 1)
                    dateFinal = cal.time
                    toastsHoras = "24"
                } else if (typeHoras == typeHours48) {
                    cal.add(Calendar.DAY_OF_YEAR, 2)
                    dateFinal = cal.time
                    toastsHoras = "48"
                } else if (typeHoras == typeHours72) {
                    cal.add(Calendar.DAY_OF_YEAR, 3)
                    dateFinal = cal.time
                    toastsHoras = "72"
                }
                // We use a new list to not erase from global list.
                var distanceList: MutableList<WannaSeeMatch> = mutableListOf()
                // The items are shared with matches, so the distance written below stays on them
                // between runs. A ParseException from one item skips only that item.
                matches?.let {
                    for (item in it) {
                        try {
                            item.datee()?.let {date ->
                                GregorianCalendar().time = date
                                GregorianCalendar().time = dateFinal
                                val locationStart = Location("pos")
                                locationStart.latitude = locationLatLng.latitude
                                locationStart.longitude = locationLatLng.longitude
                                val locationEnd = Location("aux")
                                locationEnd.latitude = item.latitude()
                                locationEnd.longitude = item.longitude()
                                // distanceTo returns metres, hence the divisions by 1000.
                                val distance = locationStart.distanceTo(locationEnd)
                                // Same 1..50 mapping as the slider bubble, truncated in the check.
                                // At position 0.5 the limit is 25, so a match 24.9 km away passes
                                // and one 25.2 km away does not.
                                val distanceInKM = fluidSlider.position * 49 + 1
                                if (date.before(dateFinal) && (distance / 1000) < distanceInKM.toInt()) {
                                    item.apply {
                                        this.distance = (distance / 1000).toDouble()
                                    }
                                    // It is added if it complies with the time and distance restrictions.
                                    distanceList.add(item)
                                }
                            }
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }
                    }
                }
                // Show matches in map.
                images.clear()
                // Clearing the map removes every old marker, and both lookup maps are reset so
                // that none of them points at a removed marker.
                googleMap?.clear()
                markers.clear()
                markersAdapters.clear()
                val builder = LatLngBounds.Builder()
                // The user's position is always included, so the bounds are never empty and the
                // camera keeps the user in view.
                builder.include(locationLatLng)
                googleMap?.let { map ->
                    for (item in distanceList) {
                        val itemLatLng = LatLng(item.latitude(), item.longitude())
                        val mk = MarkerOptions().icon(
                            vectorToBitmap(
                                R.drawable.ball_icon_marker
                            )
                        ).position(itemLatLng);
                        mk.title(item.stadiumName())
                        val m = map.addMarker(mk)
                        markers.put(item, m)
                        markersAdapters.put(m, item)
                        builder.include(LatLng(item.latitude(), item.longitude()));
                    }
                    // The info window adapter receives the full, unfiltered matches list together
                    // with the marker lookup.
                    map.setInfoWindowAdapter(WannaSeeMarkersAdapter(it, matches, markersAdapters))
                    map.setOnMarkerClickListener { marker ->
                        markersAdapters[marker]?.let { match ->
                            matchPicked(match)
                        }
                        // Returning true consumes the click, so the map's default marker handling
                        // is skipped; matchPicked moves the camera and opens the info window
                        // instead.
                        true
                    }
                    val distanceInKM = fluidSlider.position * 49 + 1
                    if (distanceList.size > 0) {
                        // Fits all markers and the user into view with 150 px of padding.
                        map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150))
                        emptyStateContainerView.visibility = View.GONE
                        wannaSeeMatchesRecyclerView.visibility = View.VISIBLE
                        // The old adapter is dropped first. A leftover decoration can only be the
                        // sticky-header one added in category mode, which is why
                        // categoriesDecoration is read with !!.
                        wannaSeeMatchesRecyclerView.adapter = null
                        if (wannaSeeMatchesRecyclerView.itemDecorationCount > 0) {
                            wannaSeeMatchesRecyclerView.removeItemDecoration(categoriesDecoration!!)
                        }
                        if (typeFilter == typeCategory) {
                            // In here, data it's separated by category, and the max amount to show will be 25.
                            if (distanceList.size > 25) {
                                if (showToasts) {
                                    Toast.makeText(
                                        it,
                                        String.format(
                                            getString(R.string.showing_only_25_category_matches),
                                            toastsHoras,
                                            distanceInKM.toInt().toString()
                                        ),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                // Above 25 items, the 25 nearest are kept before the list is
                                // regrouped by competition, so the cut is made by distance, not by
                                // name.
                                distanceList.sortWith(Comparator { first, second ->
                                    compareValues(first.distance, second.distance)
                                })
                                distanceList = distanceList.subList(0, 25)
                            } else {
                                if (showToasts) {
                                    Toast.makeText(
                                        it,
                                        String.format(
                                            getString(R.string.showing_filtered_matches),
                                            toastsHoras,
                                            distanceInKM.toInt().toString()
                                        ),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            // Sorting by competition name (nulls first, per compareValues) puts
                            // each competition's matches next to one another, which the grouping
                            // loop needs.
                            distanceList.sortWith(Comparator { first, second ->
                                compareValues(first.fullCompetitionName(), second.fullCompetitionName())
                            })
                            val listCategories: MutableList<WannaSeeMatch> = mutableListOf()
                            // Inserts a header entry, built from the competition name, before the
                            // first match of each run. For example, names A, A, B give header A,
                            // A, A, header B, B. The last entry is always a real match, since each
                            // header is followed at once by one.
                            for ((index, value) in distanceList.withIndex()) {
                                if (index == 0) {
                                    listCategories.add(WannaSeeMatch(value.fullCompetitionName()))
                                    listCategories.add(value)
                                } else {
                                    if (value.fullCompetitionName() != listCategories.last().fullCompetitionName()){
                                        listCategories.add(WannaSeeMatch(value.fullCompetitionName()))
                                        listCategories.add(value)
                                    } else {
                                        listCategories.add(value)
                                    }
                                }
                            }
                            categoriesAdapter = WannaSeeCategoryAdapter(it, listCategories, { match -> matchPicked(match) }, locationLatLng)
                            wannaSeeMatchesRecyclerView.adapter = categoriesAdapter
                            wannaSeeMatchesRecyclerView.layoutManager = LinearLayoutManager(it)
                            // The sticky header decoration reads the adapter through
                            // StickyHeaderInterface, so WannaSeeCategoryAdapter must implement it
                            // or this cast throws.
                            categoriesDecoration = StickHeaderItemDecoration(categoriesAdapter as StickHeaderItemDecoration.StickyHeaderInterface)
                            wannaSeeMatchesRecyclerView.addItemDecoration(categoriesDecoration!!)
                        } else if (typeFilter == typeDistance){
                            // Nearest first. Every kept item got its distance during filtering.
                            distanceList.sortWith(Comparator { first, second ->
                                compareValues(first.distance, second.distance)
                            })
                            // In here, data it's separated by distance, and the max amount to show will be 25.
                            // No other logic is applied, so order will be preserved.
                            if (distanceList.size > 25) {
                                if (showToasts) {
                                    Toast.makeText(
                                        it,
                                        String.format(
                                            getString(R.string.showing_only_25_distance_matches),
                                            toastsHoras,
                                            distanceInKM.toInt().toString()
                                        ),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                                distanceList = distanceList.subList(0, 25)
                            } else {
                                if (showToasts) {
                                    Toast.makeText(
                                        it,
                                        String.format(
                                            getString(R.string.showing_filtered_matches),
                                            toastsHoras,
                                            distanceInKM.toInt().toString()
                                        ),
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            }
                            // No decoration is added in this mode, which keeps the removal above
                            // limited to the category one.
                            distanceAdapter = WannaSeeDistanceAdapter(it, distanceList, { match -> matchPicked(match) }, locationLatLng)
                            wannaSeeMatchesRecyclerView.layoutManager = LinearLayoutManager(it)
                            wannaSeeMatchesRecyclerView.adapter = distanceAdapter
                        }
                    } else {
                        // Empty state: the retry card stays hidden, and the description reports
                        // the hours and the truncated km, for example 72 and 25 with the slider's
                        // initial position.
                        emptyStateContainerView.visibility = View.VISIBLE
                        emptyStateRetryCardView.visibility = View.GONE
                        wannaSeeMatchesRecyclerView.visibility = View.GONE
                        emptyStateDescriptionView.text = String.format(getString(R.string.no_near_matches), toastsHoras, distanceInKM.toInt())
                        map.moveCamera(CameraUpdateFactory.newLatLngZoom(locationLatLng, 15.0f))
                    }
                }
                // The welcome dialog appears on every run that has data until the help tour
                // finishes, because only onSequenceFinish in helpPressed stores the flag.
                if (matches != null) {
                    if (!it.prefs.getBoolean("wannaSeeFragmentHelpShowed", false)) {
                        DialogHelper.getInstance().showOKAlert(it, R.string.wanna_see_welcome_title, R.string.wanna_see_welcome_description) {
                            helpPressed()
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the camera at zoom 17 to a point 0.0001 degrees of latitude south of the match and
     * opens its marker's info window. A marker exists only if the match passed the current filter.
     */
    fun matchPicked(match: WannaSeeMatch) {
        googleMap?.let { map ->
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    match.latitude() - 0.0001,
                    match.longitude()
                ), 17.0f))
            if (markers[match] != null) {
                val marker = markers[match]
                marker!!.showInfoWindow()
            }
        }
    }

    /**
     * Renders a drawable into a fresh 50 by 50 pixel bitmap for a marker icon; if the drawable
     * cannot be loaded, the icon is an empty bitmap. A new bitmap is made for each marker.
     */
    private fun vectorToBitmap(@DrawableRes id: Int): BitmapDescriptor {
        val bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        val vectorDrawable = ResourcesCompat.getDrawable(resources, id, null);
        if (vectorDrawable != null) {
            val canvas = Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height);
            vectorDrawable.draw(canvas);
        }
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Reuses or creates the nested bundle under the same key that onViewCreated reads, so the
     * MapView can restore its state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        var mapViewBundle = outState.getBundle("MAPVIEW_BUNDLE_KEY")
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle("MAPVIEW_BUNDLE_KEY", mapViewBundle)
        }
        mapsView?.onSaveInstanceState(mapViewBundle)
    }

    override fun onResume() {
        super.onResume()
        // The map view is null once the view is gone, so map callbacks are skipped then.
        mapsView?.onResume()
    }

    /**
     * The MapView needs each lifecycle call of its host forwarded to it, as here and in the
     * methods below.
     */
    override fun onStart() {
        super.onStart()
        mapsView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapsView?.onStop()
    }

    /**
     * Stops location updates. onResume does not request them again; only onMapReady and a granted
     * permission do.
     */
    override fun onPause() {
        mapsView?.onPause()
        mFusedLocationClient?.let {
            it.removeLocationUpdates(mLocationCallback)
        }
        super.onPause()
    }

    override fun onDestroyView() {
        mapsView?.onDestroy()
        super.onDestroyView()
    }

    /**
     * After onDestroyView the fragment's view is null, so mapsView is null here and the call does
     * nothing; onDestroyView has already destroyed the map.
     */
    override fun onDestroy() {
        mapsView?.onDestroy()
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapsView?.onLowMemory()
    }

    //endregion

    //region Help

    override fun helpPressed() {
        (listener as? MainActivity)?.let {
            // Runs a three-step tour over the sort button, the hours button and the distance
            // label, only when the host is MainActivity.
            val lighter = ContextCompat.getColor(it, R.color.federationColorLighter)
            val almostBlack = ContextCompat.getColor(it, R.color.almostBlack)
            val black = ContextCompat.getColor(it, android.R.color.black)
            TapTargetSequence(it)
                .targets(
                    TapTarget.forView(
                        sortImageView,
                        it.getString(R.string.wanna_see_help_1_title),
                        it.getString(R.string.wanna_see_help_1_description)
                    )
                        .outerCircleColorInt(lighter)
                        .tintTarget(false)
                        .dimColorInt(almostBlack)
                        .textColorInt(black)
                        .descriptionTextColorInt(almostBlack),
                    TapTarget.forView(
                        hoursImageView,
                        it.getString(R.string.wanna_see_help_2_title),
                        it.getString(R.string.wanna_see_help_2_description)
                    )
                        .dimColorInt(almostBlack)
                        .outerCircleColorInt(lighter)
                        .tintTarget(false)
                        .textColorInt(black)
                        .descriptionTextColorInt(almostBlack),
                    TapTarget.forView(
                        distanceTextView,
                        it.getString(R.string.wanna_see_help_3_title),
                        it.getString(R.string.wanna_see_help_3_description)
                    )
                        .dimColorInt(almostBlack)
                        .outerCircleColorInt(lighter)
                        .tintTarget(false)
                        .textColorInt(black)
                        .descriptionTextColorInt(almostBlack)
                )
                .listener(object : TapTargetSequence.Listener {
                    // Marks the tour as seen, which stops the welcome dialog in wannaSeeRetrieved.
                    // With continueOnCancel(true), cancelling a step does not stop the sequence.
                    override fun onSequenceFinish() {
                        it.prefs.edit().putBoolean("wannaSeeFragmentHelpShowed", true).apply()
                    }

                    override fun onSequenceStep(lastTarget: TapTarget?, targetClicked: Boolean) {
                    }

                    override fun onSequenceCanceled(lastTarget: TapTarget?) {
                    }
                })
                .continueOnCancel(true)
                .start()
        }
    }

    override fun themeManagement() {
        // No applicable.
    }

    //endregion

    //region Interface

    interface WannaSeeFragmentInteractionListener {

    }

    //endregion
}
