/*
 * Turns friendship lookups into the fragment's follow state: it toggles the loading indicator,
 * sets the shared following flag and the matching label on SUCCESS, and on ERROR hands the
 * exception to ErrorManagementHelper with retry and action objects built from this observer and
 * the resource.
 */
package com.velvenex.ecuador.modules.twitter

import android.app.Activity
import android.widget.TextView
import androidx.lifecycle.Observer
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.TwitterFriendship
import com.velvenex.ecuador.helpers.ErrorManagementHelper

class FriendsObserver(val fragment: TwitterFragment): Observer<Resource<List<TwitterFriendship>>> {

    override fun onChanged(resource: Resource<List<TwitterFriendship>>) {
        // If listener is null or not an Activity, the update is dropped entirely, including hiding
        // the loading indicator.
        val activity = fragment.listener as? Activity

        if (activity != null) {
            when (resource.status) {
                Resource.Status.LOADING -> {
                    fragment.showLoading()
                }
                Resource.Status.SUCCESS -> {
                    fragment.showLoading(false)
                    // Stays true unless some entry's connections contain "following"; null or
                    // empty data leaves it true, so the label shows R.string.follow.
                    fragment.following = true

                    resource.data?.forEach {
                        if (it.connections?.contains("following") == true) {
                            fragment.following = false
                        }
                    }

                    val followUnfollowTextView: TextView = fragment.requireView().findViewById(R.id.followUnfollowTextView)
                    followUnfollowTextView.text = fragment.getString(if (fragment.following) R.string.follow else R.string.unfollow)
                }
                Resource.Status.ERROR -> {
                    fragment.showLoading(false)

                    ErrorManagementHelper.getInstance().manageError(activity,
                            resource.exception,
                            message = String.format(fragment.getString(R.string.problem_twitter_user_data),  "LigaProEC"),
                            retry = FriendsErrorRetry(this, resource),
                            action = FriendsErrorAction(this, resource))
                }
            }
        }
    }

}
