/*
 * Fetches Twitter data for the current session and follows or unfollows an account, publishing
 * each request as Resource states on its own LiveData. Every method reads the active session from
 * TwitterCore and casts it to TwitterSession, so each may be called only while a session is
 * active. A fresh TwitterApiClient is built for each call. follow records the requested action in
 * following before sending the request, so observers of followLiveData can tell which action a
 * success or error belongs to.
 */
package com.velvenex.ecuador.modules.twitter

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.gson.JsonObject
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.TwitterFriendship
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.TwitterApiClient
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User

class TwitterViewModel : ViewModel() {
    val userLiveData: MutableLiveData<Resource<User>> = MutableLiveData()
    val friendsLiveData: MutableLiveData<Resource<List<TwitterFriendship>>> = MutableLiveData()
    val followLiveData: MutableLiveData<Resource<JsonObject>> = MutableLiveData()
    /**
     * The last action requested through follow: true for follow, false for unfollow. It is false
     * until follow is first called.
     */
    var following = false

    fun userData() {
        userLiveData.value = Resource.loading()
        // The account name is fixed here, and no parameter selects a different user.
        val session = TwitterCore.getInstance().sessionManager.activeSession as TwitterSession
        TwitterApiClient(session).userData("ExampleAccount", object : RestApiCallback<User> {
            override fun onSuccess(response: User) {
                userLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // Uses the localized message, or the throwable's toString when that message is
                // null or empty.
                userLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
            }
        })
    }

    /**
     * Setting loading first replaces any earlier list at once, so observers have no friendship
     * data until this request answers.
     */
    fun friends(userName: String) {
        friendsLiveData.value = Resource.loading()
        val session = TwitterCore.getInstance().sessionManager.activeSession as TwitterSession
        TwitterApiClient(session).friends(userName, object : RestApiCallback<List<TwitterFriendship>> {
            override fun onSuccess(response: List<TwitterFriendship>) {
                friendsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                friendsLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
            }
        })
    }

    fun follow(followAction: Boolean = true) {
        // Recorded before branching, so it is already set when the loading state reaches
        // observers, and it stays set for a retry after an error.
        following = followAction
        // Both branches publish to the same followLiveData, so a follow result and an unfollow
        // result can be told apart only through following.
        if (followAction) {
            followLiveData.value = Resource.loading()
            val session = TwitterCore.getInstance().sessionManager.activeSession as TwitterSession
            TwitterApiClient(session).follow(object : RestApiCallback<JsonObject> {
                override fun onSuccess(response: JsonObject) {
                    followLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    followLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
                }
            })
        } else {
            followLiveData.value = Resource.loading()
            val session = TwitterCore.getInstance().sessionManager.activeSession as TwitterSession
            TwitterApiClient(session).unfollow(object : RestApiCallback<JsonObject> {
                override fun onSuccess(response: JsonObject) {
                    followLiveData.value = Resource.success(response)
                }

                override fun onFailure(throwable: Throwable) {
                    followLiveData.value = Resource.error(AppException(if (throwable.localizedMessage.isNullOrEmpty()) "$throwable" else throwable.localizedMessage))
                }
            })
        }
    }
}
