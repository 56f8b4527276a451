/*
 * Lists the apps from ConstantsHelper.otherRFEFApps() and passes a tapped app to the host through
 * OtherAppsFragmentInteractionListener.appSelected. The host is required at attach time and held
 * from onAttach to onDetach. It also serves as the Context for local broadcasts that report this
 * fragment's type and send show=false for help and back. The list is built in onViewCreated, once
 * the view exists.
 */
package com.velvenex.ecuador.modules.otherapps

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.helpers.ConstantsHelper
import com.velvenex.ecuador.helpers.RFEFApp
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType
import com.velvenex.ecuador.modules.main.OtherRFEFAppsAdapter

/**
 * Fragment Other Apps
 */
class OtherAppsFragment : BaseFragment() {

    private var listener: OtherAppsFragmentInteractionListener? = null

    companion object {
        fun newInstance(): OtherAppsFragment {
            return OtherAppsFragment()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OtherAppsFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OtherAppsFragmentInteractionListener")
        }
    }

    /**
     * Like the other broadcasts here, this casts listener to Context, so it must run between
     * onAttach and onDetach.
     */
    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", FragmentType.OtherApps)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun themeManagement() {

    }

    override fun changeHelpVisibility() {
        val intent = Intent("changeHelpVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun changeBackVisibility() {
        val intent = Intent("changeBackVisibility")
        intent.putExtra("show", false)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_other_apps, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUpViews()
    }

    /**
     * Runs only when the host is an Activity. Otherwise the RecyclerView gets no layout manager or
     * adapter and stays empty.
     */
    private fun setUpViews() {
        (listener as? Activity)?.let {
            requireView().findViewById<RecyclerView>(R.id.otherAppsRecyclerView).layoutManager =
                LinearLayoutManager(it)
            // The click lambda goes through listener?., so a tap that arrives after detach does
            // nothing.
            requireView().findViewById<RecyclerView>(R.id.otherAppsRecyclerView).adapter =
                OtherRFEFAppsAdapter(it, ConstantsHelper.otherRFEFApps()) { app ->
                    listener?.appSelected(app)
                }

            ViewCompat.setNestedScrollingEnabled(requireView().findViewById(R.id.otherAppsNestedScrollView), false)
        }
    }

    /**
     * The host's hook for a selected app. onAttach rejects any host that does not implement it.
     */
    interface OtherAppsFragmentInteractionListener {
        fun appSelected(app: RFEFApp)
    }
}
