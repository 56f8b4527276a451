/*
 * Shows one news item. The header's title, date and image come from the New passed in the
 * arguments, while the body is requested through NewDetailsViewModel and handled by
 * NewDetailsObserver. The fragment relies on its host activity, held in listener between onAttach
 * and onDetach, for preferences, local broadcasts and the app bar. The bar's offset listener is
 * added on resume and removed on pause, and opening the screen marks the item read.
 */
package com.velvenex.ecuador.modules.news

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.helpers.ThemeHelper
import com.velvenex.ecuador.helpers.getPrefs
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.MainActivity

class NewDetailsFragment : BaseFragment() {

    lateinit var viewModel: NewDetailsViewModel
    var listener: NewDetailsFragmentInteractionListener? = null
    /**
     * Read from the arguments in onCreate; it stays null when none was passed.
     */
    var selectedNew: New? = null
    var detailsLoaded = false

    /**
     * Shows the news title in the header once the bar is collapsed, and the screen's own title
     * while it is open.
     */
    val barListener = AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
        val title = if (Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) selectedNew?.title else getString(R.string.section_1)
        // Set only on a change: every layout of the bar reports its offset again.
        (listener as? MainActivity)?.findViewById<TextView>(R.id.collapsingCenterTextView)?.let {
            // With a totalScrollRange of 300, an offset of −300 picks the news title and −120
            // picks the section_1 string. The view's text is a CharSequence, so it is compared as
            // a String.
            if (it.text.toString() != title) it.text = title
        }
    }

    companion object {
        /**
         * Stores the item under "new", the key onCreate reads back. Arguments are kept when the
         * fragment is recreated.
         */
        fun newInstance(new: New): NewDetailsFragment {
            return NewDetailsFragment().apply {
                arguments = Bundle().apply { putParcelable("new", new) }
            }
        }
    }

    /**
     * Any host that does not implement NewDetailsFragmentInteractionListener fails here. The rest
     * of the fragment casts listener to Context or MainActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NewDetailsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement NewDetailsFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * The broadcast methods cast listener to Context without a check, so they need an attached
     * host. Each sends a local broadcast whose action and extras its receiver must match.
     */
    override fun notifyFragmentIndex() {
        Intent("broadCastFragmentIndexChange").also { intent ->
            intent.putExtra("type", FragmentType.NewDetails)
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
            intent.putExtra("show", true)
            LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
        }
    }

    /**
     * Dark themes get almostGray text and light ones get almostBlack. requireView throws if the
     * view has not been created yet.
     */
    override fun themeManagement() {
        (listener as? Context)?.let { context ->
            val textColor = ContextCompat.getColor(context, if (ThemeHelper.isDark(context)) R.color.almostGray else R.color.almostBlack)
            requireView().findViewById<TextView>(R.id.newDetailsTitleTextView).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.newDetailsDateTextView).setTextColor(textColor)
            requireView().findViewById<TextView>(R.id.shareTextView).setTextColor(textColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onAttach runs before onCreate, so listener is already set for the cast below.
        selectedNew = arguments?.getParcelable("new")
        // Opening a news item marks it read: the lists show a tick for the titles set here.
        selectedNew?.title?.let { getPrefs(listener as Context).edit().putBoolean(it, true).apply() }
        // The view model is scoped to this fragment, and the observer is tied to the fragment's
        // lifecycle.
        viewModel = ViewModelProviders.of(this).get(NewDetailsViewModel::class.java)
        viewModel.newDetailsLiveData.observe(this, NewDetailsObserver(this))
        // With no url, the details are never requested.
        selectedNew?.url?.let { viewModel.newdetails(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_details, container, false)
    }

    @SuppressLint("JavascriptInterface", "AddJavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedNew?.let { new ->
            view.findViewById<TextView>(R.id.newDetailsTitleTextView).text = new.title
            view.findViewById<TextView>(R.id.newDetailsDateTextView).text = new.formattedDate(true)
            // Glide ties the load to the fragment's lifecycle and shows the default banner when
            // the image fails to load.
            Glide.with(this)
                .load(new.imagen)
                .apply(RequestOptions().error(R.drawable.default_ispot_banner))
                .into(view.findViewById<ImageView>(R.id.newDetailsImageView))
        }
        // The page's images call img.performClick(src) when tapped.
        view.findViewById<WebView>(R.id.contentWebView).addJavascriptInterface(ContentJsBridge(this), "img")
        view.findViewById<View>(R.id.shareView).setOnClickListener(ShareClickListener(this))
    }

    /**
     * Paired with onPause, so the offset listener is attached only while the screen is in front.
     */
    override fun onResume() {
        super.onResume()
        (listener as? MainActivity)?.findViewById<AppBarLayout>(R.id.appBarLayout)?.addOnOffsetChangedListener(barListener)
    }

    override fun onPause() {
        super.onPause()
        (listener as? MainActivity)?.findViewById<AppBarLayout>(R.id.appBarLayout)?.removeOnOffsetChangedListener(barListener)
    }

    interface NewDetailsFragmentInteractionListener {
        fun shareNew(new: New)
    }
}
