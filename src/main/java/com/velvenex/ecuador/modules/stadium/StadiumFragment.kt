/*
 * Shows one stadium, loaded by its id. onCreate reads the id, onActivityCreated gets the view
 * model, subscribes the observer and starts the fetch, and stadiumRetrieved fills the views from a
 * loaded Stadium. The host must implement the listener interface and also serves as the Context
 * for local broadcasts that tell it which screen is shown and whether to show its help and back
 * controls. stadiumRetrieved and themeManagement reach the views through requireView, so they only
 * work while the fragment's view exists.
 */
package com.velvenex.ecuador.modules.stadium

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Stadium
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

/**
 * A top-level constant, so it can be seen across the whole package, not just inside this class.
 */
const val TAG = "StadiumFragment"

/**
 * A stadium's details (name, image, address, capacity, surface, light and modalities) with a
 * button that opens its location in a maps app. Built with a "stadiumId" argument.
 */
class StadiumFragment : BaseFragment() {

    /**
     * Assigned in onActivityCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: StadiumViewModel

    /**
     * Filled in onCreate from the "stadiumId" argument.
     */
    lateinit var stadiumId: String

    /**
     * Only non-null between onAttach and onDetach; the broadcast methods cast it to Context with
     * as, so calling them while detached throws.
     */
    var listener: StadiumFragmentInteractionListener? = null

    /**
     * Built when the fragment is constructed and handed to the LiveData in onActivityCreated.
     */
    private val stadiumObserver = StadiumObserver(this)

    companion object {
        fun newInstance(stadiumId: String) = StadiumFragment().apply {
            // The key must match the one that onCreate reads.
            arguments = Bundle().apply { putString("stadiumId", stadiumId) }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement the interface fails at attach time rather than later,
        // when a broadcast casts the listener.
        if (context is StadiumFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement StadiumFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no id argument, this fails at creation instead of fetching with no id.
        stadiumId = arguments?.getString("stadiumId") ?: throw IllegalArgumentException("StadiumFragment necesita un stadiumId válido")
        // The image and name arrive from the screen before through a shared-element transition.
        sharedElementEnterTransition = StadiumDetailsTransition()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_stadium, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(StadiumViewModel::class.java)
        viewModel.stadiumLiveData.observe(this, stadiumObserver)
        // Each call makes the view model post loading first and then the result, and
        // stadiumObserver receives both.
        viewModel.stadium(stadiumId)
    }

    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        // The action and "type" extra are how the host's receiver learns the current screen; both
        // must match what it registers for.
        intent.putExtra("type", FragmentType.Stadium)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        // On this screen the help control is hidden and the back control is shown.
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", true)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun themeManagement() {
        (listener as? Context)?.let { context ->
            val textColor = ContextCompat.getColor(context, if (ThemeHelper.isDark(context)) R.color.almostGray else R.color.almostBlack)
            requireView().findViewById<TextView>(R.id.stadiumTextView).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.descriptionTextView).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.infoTextView).setTextColor(textColor)
        }
    }

    fun stadiumRetrieved(stadium: Stadium) {
        (listener as? Activity)?.let { context ->
            requireView().findViewById<TextView>(R.id.stadiumTextView).text = stadium.name()
            requireView().findViewById<TextView>(R.id.descriptionTextView).text = stadium.fullAddress(context)
            // Any missing capacity, surface, light or modality value shows as "-". The four values
            // fill the stadium_details format in this order.
            requireView().findViewById<TextView>(R.id.infoTextView).text = getString(R.string.stadium_details,
                    stadium.capacity ?: "-", stadium.surface ?: "-", stadium.light ?: "-", stadium.modalities ?: "-")

            // Only network addresses are fetched; anything else shows the bundled stadium.
            val options = RequestOptions().error(R.drawable.stadium_match_background).placeholder(R.drawable.stadium_match_background)
            // A null image gives false here, and "https" addresses also match, so only null or
            // non-network values get the bundled picture.
            if (stadium.image?.startsWith("http") == true) {
                Glide.with(context).load(stadium.image).apply(options).into(requireView().findViewById<ImageView>(R.id.stadiumImageView))
            } else {
                Glide.with(context).load(R.drawable.stadium_match_background).into(requireView().findViewById<ImageView>(R.id.stadiumImageView))
            }

            // Tapping the info area hands the activity, this fragment and the stadium to
            // StadiumRetrievedClickListener.
            requireView().findViewById<View>(R.id.stadiumInfoView).setOnClickListener(StadiumRetrievedClickListener(context, this, stadium))
        }
    }

    interface StadiumFragmentInteractionListener
}
