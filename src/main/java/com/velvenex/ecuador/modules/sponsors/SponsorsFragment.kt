/*
 * Shows the sponsor list, or an empty-state panel when there are no sponsors, and lets the host
 * activity handle a tapped sponsor. The list itself comes from a JSON array cached in shared
 * preferences and is read once when the view is set up. SponsorsViewModel is used only to run
 * refreshes: its LiveData stops the pull-to-refresh spinner but never refills the list. Views are
 * wired in onViewCreated, the view model is created in onActivityCreated, and a reload starts on
 * every onResume.
 */
package com.velvenex.ecuador.modules.sponsors

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.ISpotDirectAd
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

class SponsorsFragment : BaseFragment() {

    /**
     * Assigned in onActivityCreated, which runs after onViewCreated, so the refresh and retry
     * click handlers set up earlier can read it, since they only run on later user taps.
     */
    private lateinit var viewModel: SponsorsViewModel
    /**
     * Holds the attached host activity, so it doubles as the Context for broadcasts, preferences
     * and the adapter; it is null between onDetach and the next onAttach.
     */
    private var listener: SponsorsFragmentInteractionListener? = null

    companion object {
        fun newInstance(): SponsorsFragment {
            return SponsorsFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener, because taps on sponsors are forwarded to it;
        // attaching to any other context fails at once.
        if(context is SponsorsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(
                "$context must implement " +
                        "SponsorsFragmentInteractionListener"
            )
        }
    }

    /**
     * The three broadcast methods cast listener to Context, so they must only be called while the
     * fragment is attached; after onDetach the cast of null throws.
     */
    override fun notifyFragmentIndex() {
        Intent("broadCastFragmentIndexChange").also { intent ->
            intent.putExtra("type", FragmentType.Sponsors)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    override fun changeHelpVisibility() {
        Intent("changeHelpVisibility").also { intent ->
            intent.putExtra("show", false)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    override fun changeBackVisibility() {
        Intent("changeBackVisibility").also { intent ->
            intent.putExtra("show", false)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }


    override fun themeManagement() {

    }

    /**
     * Clears the listener so the fragment keeps no reference to the activity once it is detached.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(SponsorsViewModel::class.java)
        // The pull-to-refresh spinner stops once the sponsors' answer has come.
        viewModel.sponsorsLiveData.observe(viewLifecycleOwner, Observer { resource ->
            if (resource.status != Resource.Status.LOADING) {
                view?.findViewById<SwipeRefreshLayout>(R.id.sponsorsSwipeLayout)?.isRefreshing = false
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sponsors, container, false)
    }

    /**
     * Runs before onActivityCreated, so neither setup step may call viewModel directly; they only
     * register handlers that call it later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
        setUpEmptyState()
    }

    /**
     * Every return to the screen starts a new load, so the view model emits loading and later
     * success on each resume.
     */
    override fun onResume() {
        super.onResume()
        viewModel.sponsors()
    }

    /**
     * Turns off nested scrolling, sets the spinner colours, wires pull-to-refresh, then fills the
     * list from the cached JSON.
     */
    private fun setUpViews() {
        val sponsorsNestedScrollView = view!!.findViewById<NestedScrollView>(R.id.sponsorsNestedScrollView)
        val sponsorsSwipeLayout = view!!.findViewById<SwipeRefreshLayout>(R.id.sponsorsSwipeLayout)
        // Turning off nested scrolling on this scroll view leaves touch scrolling to the scroll
        // view itself, without handing scroll events to its parent.
        ViewCompat.setNestedScrollingEnabled(sponsorsNestedScrollView, false)
        sponsorsSwipeLayout.setColorSchemeResources(
            R.color.federationColorLighter,
            R.color.federationColor,
            R.color.federationColorDarker
        )
        // The spinner is cleared by the LiveData observer once the view model emits a status other
        // than LOADING.
        sponsorsSwipeLayout.setOnRefreshListener {
            sponsorsSwipeLayout.isRefreshing = true
            viewModel.sponsors()
        }
        (listener as? Context)?.let { context ->
            context.getPrefs().getString("iSpotPatrocinioAds", null)?.let {
                // The preference holds a JSON array, for example "[{...},{...}]", which parses
                // into a two-element array of ISpotDirectAd.
                val sponsorsList = Gson().fromJson(it, Array<ISpotDirectAd>::class.java)
                sponsorsRetrieved(sponsorsList.toMutableList())
            } ?: run {
                // With no cached value, sponsorsRetrieved is not called, so neither the sponsor
                // list nor the empty state is changed here.
                view!!.findViewById<RecyclerView>(R.id.iSpotRecyclerView).visibility = View.GONE
            }
        }
    }

    private fun setUpEmptyState() {
        view!!.findViewById<TextView>(R.id.emptyStateTitleView).text = getString(R.string.no_sponsors_title)
        val descriptionTemplate = getString(R.string.no_sponsors_description)
        // The description template has one format slot, which is filled with the app name.
        val description = String.format(descriptionTemplate, getString(R.string.app_name))
        view!!.findViewById<TextView>(R.id.emptyStateDescriptionView).text = description
        // The retry button only reloads through the view model; like pull-to-refresh, it does not
        // repopulate the list.
        view!!.findViewById<CardView>(R.id.emptyStateRetryCardView).setOnClickListener {
            viewModel.sponsors()
        }
    }

    /**
     * Does nothing if no host is attached; otherwise shows either the list or the empty state,
     * never both.
     */
    private fun sponsorsRetrieved(sponsorsRetrieved: List<ISpotDirectAd>) {
        (listener as? Context)?.let { context ->
            val emptyStateContainerView = view!!.findViewById<ConstraintLayout>(R.id.emptyStateContainerView)
            val sponsorsRecyclerView = view!!.findViewById<RecyclerView>(R.id.sponsorsRecyclerView)
            if(sponsorsRetrieved.isNotEmpty()) {
                emptyStateContainerView.visibility = View.GONE
                sponsorsRecyclerView.visibility = View.VISIBLE
                sponsorsRecyclerView.layoutManager = LinearLayoutManager(context)
                // A new layout manager and adapter are set on each call; the adapter's click
                // callback forwards the chosen sponsor to the host.
                sponsorsRecyclerView.adapter = SponsorsAdapter(
                    context,
                    sponsorsRetrieved
                ) { selectedSponsor ->
                    listener?.sponsorPressed(selectedSponsor)
                }
            } else {
                // An empty list shows the empty-state panel and plays the expand animation on its
                // image.
                emptyStateContainerView.visibility = View.VISIBLE
                sponsorsRecyclerView.visibility = View.GONE
                val animation = AnimationUtils.loadAnimation(context, R.anim.expand)
                view!!.findViewById<ImageView>(R.id.emptyStateImageView).startAnimation(animation)
            }
        }
    }

    interface SponsorsFragmentInteractionListener {
        fun sponsorPressed(sponsor: ISpotDirectAd)
    }

}
