/*
 * Shows an official match record as HTML in a WebView. The match comes in as a parcelable argument
 * through newInstance and is read back in onCreate. onResume then asks the view model for the HTML
 * and loads it. The host activity must implement the listener interface, and its context is used
 * to send local broadcasts that report this fragment's type and the state of the help and back
 * buttons.
 */
package com.velvenex.ecuador.modules.matchrecord

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Match
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

class OfficialMatchRecordFragment : BaseFragment() {

    private lateinit var viewModel: OfficialMatchRecordViewModel
    private var selectedMatch: Match? = null

    /**
     * Non-null only between onAttach and onDetach. The broadcast methods cast it to Context, so
     * calling them outside that window throws.
     */
    private var listener: OfficialMatchRecordFragmentInteractionListener? = null

    /**
     * Empty marker: only the host's implementation of it is checked.
     */
    interface OfficialMatchRecordFragmentInteractionListener

    companion object {
        @JvmStatic
        fun newInstance(match: Match) =
            OfficialMatchRecordFragment().apply {
                arguments = Bundle().apply {
                    // This key must match the one read in onCreate.
                    putParcelable("selectedMatch", match)
                }
            }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OfficialMatchRecordFragmentInteractionListener) {
            listener = context
        } else {
            // Fails fast at attach time, so the later casts of listener to Context cannot meet a
            // foreign host.
            throw RuntimeException("$context must implement OfficialMatchRecordFragmentInteractionListener")
        }
    }

    override fun themeManagement() {}

    override fun notifyFragmentIndex() {
        // The action names and extra keys are the contract with the receivers of these broadcasts.
        val intent = Intent("broadCastFragmentIndexChange").apply {
            putExtra("type", FragmentType.OfficialMatchRecord)
        }
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility").apply {
            // On this screen the help button is hidden and the back button is shown.
            putExtra("show", false)
        }
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility").apply {
            putExtra("show", true)
        }
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // onActivityCreated runs before onResume, so viewModel is initialized by the time onResume
        // reads it.
        this.viewModel = ViewModelProviders.of(this).get(OfficialMatchRecordViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            selectedMatch = it.getParcelable("selectedMatch")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_official_match_record, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turns off nested scrolling for the WebView so it does not take part in a scrolling
        // parent's nested scroll.
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<WebView>(R.id.webView), false)

        setUpViews()
    }

    override fun onResume() {
        super.onResume()
        // Throws if the fragment was built without the selectedMatch argument. The HTML is rebuilt
        // and reloaded on every resume, and an empty string from the view model gives a blank
        // page.
        requireView().findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, viewModel.official(selectedMatch!!), "text/html", "UTF-8", null)
        // A scale of 1 together with overview mode and a wide viewport zooms the page out to fit
        // its full width.
        requireView().findViewById<WebView>(R.id.webView).setInitialScale(1);
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true;
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true;
        requireView().findViewById<WebView>(R.id.webView).settings.setJavaScriptEnabled(true)
        // Pinch zoom is enabled, but the on-screen zoom buttons are hidden.
        requireView().findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        requireView().findViewById<WebView>(R.id.webView).settings.displayZoomControls = false
    }

    private fun setUpViews() {}
}
