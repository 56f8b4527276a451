/*
 * Shows the notification history. Once the activity is created, it gets a
 * NotificationsHistoryViewModel, observes its LiveData for the view's lifetime and asks it to
 * load. notificationsChanged handles each Resource state: it toggles the Lottie loading view,
 * fills the RecyclerView with a fresh NotificationsAdapter on success, or hands an error to
 * ErrorManagementHelper with retry and back actions. The host must implement
 * NotificationsHistoryFragmentInteractionListener. It is held from onAttach to onDetach and also
 * serves as the Context for local broadcasts.
 */
package com.velvenex.ecuador.modules.notificationshistory

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.ISpotNotification
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.velvenex.ecuador.modules.base.BaseFragment
import com.velvenex.ecuador.modules.main.FragmentType

const val TAG = "NotificationsFragment"

/**
 * The push messages iSpot has sent, newest first as the server gives them, each with its date.
 */
class NotificationsHistoryFragment : BaseFragment() {

    private var listener: NotificationsHistoryFragmentInteractionListener? = null
    private lateinit var viewModel: NotificationsHistoryViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is checked here so that later casts of listener to Context hold. A host without
        // the interface fails at attach time with a RuntimeException.
        if (context is NotificationsHistoryFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement NotificationsHistoryFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Must run while attached, because after onDetach listener is null and the cast to Context
     * throws. The two visibility broadcasts below have the same rule.
     */
    override fun notifyFragmentIndex() {
        val intent = Intent("broadCastFragmentIndexChange")
        intent.putExtra("type", FragmentType.Notifications)
        LocalBroadcastManager.getInstance(listener as Context).sendBroadcast(intent)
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

    override fun themeManagement() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications_history, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment. Even so, notifications() is called on every
        // onActivityCreated, so each recreation starts a new request.
        viewModel = ViewModelProviders.of(this).get(NotificationsHistoryViewModel::class.java)
        viewModel.notificationsLiveData.observe(viewLifecycleOwner, Observer { resource -> notificationsChanged(resource) })
        viewModel.notifications()
    }

    private fun notificationsChanged(resource: Resource<List<ISpotNotification>>?) {
        // Returns without doing anything when detached, since the listener is the only Context
        // this fragment holds.
        val context = listener as? Context ?: return
        val container = requireView().findViewById<ConstraintLayout>(R.id.notificationsContainerView)
        // A null resource or status falls into the empty else branch and changes nothing.
        when (resource?.status) {
            Resource.Status.LOADING -> showLottieLoading(context, container)
            Resource.Status.SUCCESS -> {
                showLottieLoading(context, container, false)
                requireView().findViewById<RecyclerView>(R.id.notificationsRecyclerView).let {
                    it.layoutManager = LinearLayoutManager(context)
                    // A null data list becomes an empty one, so the screen shows no rows instead
                    // of failing.
                    it.adapter = NotificationsAdapter(context, resource.data ?: listOf())
                }
            }
            // Retry calls notifications() again, which posts LOADING and then a new result back
            // into this method. If the host is not an Activity, no error handling is shown.
            Resource.Status.ERROR -> {
                showLottieLoading(context, container, false)
                (listener as? Activity)?.let { activity ->
                    ErrorManagementHelper.instance.manageError(activity, resource.exception,
                            error = ErrorHelper.notificationsError(null), retry = { viewModel.notifications() }, back = { activity.onBackPressed() })
                }
            }
            else -> {}
        }
    }

    interface NotificationsHistoryFragmentInteractionListener

    companion object {
        @JvmStatic
        fun newInstance() = NotificationsHistoryFragment()
    }
}
