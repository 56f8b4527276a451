/*
 * Renders the account profile in the fragment and then starts the friendship lookup. LOADING shows
 * the indicator; SUCCESS fills the handle, follower count and rounded avatar; ERROR hides the
 * indicator and passes the exception to ErrorManagementHelper with ShowLoadingAndUserData as retry
 * and ShowDisabledContainer as action. Both SUCCESS and ERROR then call friends("LigaProEC"), so
 * the friendship lookup starts even when the profile fails.
 */
package com.velvenex.ecuador.modules.twitter

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.velvenex.ecuador.R
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.ErrorManagementHelper
import com.twitter.sdk.android.core.models.User

class UserObserver(val fragment: TwitterFragment): Observer<Resource<User>> {

    override fun onChanged(resource: Resource<User>) {
        val activity = fragment.listener as? Activity

        if (activity != null) {
            when (resource.status) {
                Resource.Status.LOADING -> {
                    fragment.showLoading()
                }
                Resource.Status.SUCCESS -> {
                    resource.data?.run {
                        val footballFederationTextView: TextView = fragment.requireView().findViewById(R.id.footballFederationTextView)
                        // Lowercases the name and prefixes "@", e.g. "Liga Pro" becomes "@liga
                        // pro".
                        footballFederationTextView.text = "@".plus(this.name.toLowerCase())

                        val footballFederationFollowersTextView: TextView = fragment.requireView().findViewById(R.id.footballFederationFollowersTextView)
                        footballFederationFollowersTextView.text = String.format(fragment.getString(R.string.followers_count), this.followersCount)

                        // Glide uses the listener as its context and for the corner radius; every
                        // "normal" in the URL is replaced, e.g. "abc_normal.jpg" becomes
                        // "abc_bigger.jpg", and CenterCrop runs before RoundedCorners, so the
                        // image is cropped, then rounded.
                        fragment.listener?.let {
                            // Ask for the larger profile image variant
                            Glide.with(it)
                                    .load(profileImageUrlHttps.replace("normal", "bigger"))
                                    .apply(
                                            RequestOptions().transforms(
                                                    CenterCrop(),
                                                    RoundedCorners(it.resources.getDimensionPixelSize(R.dimen.default_corner_radius_mini))
                                            )
                                    )
                                    .into(fragment.requireView().findViewById<ImageView>(R.id.footballFederationImageView))
                        }
                    }

                    // SUCCESS never calls showLoading(false), so the indicator stays up after this
                    // branch.
                    fragment.viewModel.friends("LigaProEC")
                }
                Resource.Status.ERROR -> {
                    fragment.showLoading(false)

                    ErrorManagementHelper.getInstance().manageError(activity,
                            resource.exception,
                            message = String.format(fragment.getString(R.string.problem_twitter_user_data),  "LigaProEC"),
                            retry = ShowLoadingAndUserData(this, resource),
                            action = ShowDisabledContainer(this, resource))

                    fragment.viewModel.friends("LigaProEC")
                }
            }
        }
    }
}
