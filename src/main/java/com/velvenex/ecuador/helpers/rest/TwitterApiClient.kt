/*
 * Wraps the Twitter SDK API client with five requests built from the TwitterApiEndPoint service:
 * look up a user by id or by name, fetch friendships, and follow or unfollow one fixed account.
 * Each method cancels its own previous call, stores the new one in its field and enqueues it.
 * Every result is routed into a RestApiCallback. A parsed body goes to onSuccess, an HTTP error
 * body becomes an Error holding its raw text, and transport failures pass through unchanged.
 */
package com.velvenex.ecuador.helpers.rest

import com.google.gson.JsonObject
import com.velvenex.ecuador.entities.TwitterFriendship
import com.velvenex.ecuador.helpers.rest.endpoints.TwitterApiEndPoint
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TwitterApiClient(session: TwitterSession) : com.twitter.sdk.android.core.TwitterApiClient(session) {

    /**
     * The getter calls getService on every access instead of keeping a reference.
     */
    private val twitterApi: TwitterApiEndPoint get() = getService(TwitterApiEndPoint::class.java)
    /**
     * Each call field holds the latest request of one kind so the next call of that kind can
     * cancel it. Calls of different kinds never cancel each other.
     */
    private var showCall: Call<User>? = null
    private var userCall: Call<User>? = null
    private var friendsCall: Call<List<TwitterFriendship>>? = null
    private var followCall: Call<JsonObject>? = null
    private var unfollowCall: Call<JsonObject>? = null

    fun show(userId: Long, callback: RestApiCallback<User>) {
        // Cancelling first means a quick second show() replaces the earlier request instead of
        // racing it.
        showCall?.cancel()
        showCall = twitterApi?.show(userId)
        showCall?.enqueue(object: Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                // Retrofit leaves body() null for non-2xx responses. A 404 lookup therefore falls
                // to the errorBody branch and reaches onFailure with the server's text.
                response.body()?.let {
                    callback.onSuccess(it)
                } ?:run {
                    response.errorBody()?.let {
                        // string() reads the raw error body, which becomes the Error message.
                        callback.onFailure(Error(it.string()))
                    }
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                callback.onFailure(t)
            }

        })
    }

    fun userData(userName: String, callback: RestApiCallback<User>) {
        userCall?.cancel()
        // Handles the response the same way as show(), but looks the user up by screen name.
        userCall = twitterApi?.userData(userName)
        userCall?.enqueue(object: Callback<User> {
            override fun onResponse(call: Call<User>, response: Response<User>) {
                response.body()?.let {
                    callback.onSuccess(it)
                } ?:run {
                    response.errorBody()?.let {
                        callback.onFailure(Error(it.string()))
                    }
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
                callback.onFailure(t)
            }

        })
    }

    fun friends(userName: String, callback: RestApiCallback<List<TwitterFriendship>>) {
        friendsCall?.cancel()
        // The endpoint method here is isFollowing, and it returns friendship records for the given
        // name.
        friendsCall = twitterApi?.isFollowing(userName)
        friendsCall?.enqueue(object: Callback<List<TwitterFriendship>> {
            override fun onResponse(call: Call<List<TwitterFriendship>>, response: Response<List<TwitterFriendship>>) {
                response.body()?.let {
                    callback.onSuccess(it)
                } ?:run {
                    response.errorBody()?.let {
                        callback.onFailure(Error(it.string()))
                    }
                }
            }

            override fun onFailure(call: Call<List<TwitterFriendship>>, t: Throwable) {
                callback.onFailure(t)
            }

        })
    }

    fun follow(callback: RestApiCallback<JsonObject>) {
        followCall?.cancel()
        // The account and flag are fixed, so callers can only follow this one account.
        followCall = twitterApi?.follow("ExampleLeague", true)
        followCall?.enqueue(object: Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    callback.onSuccess(it)
                } ?:run {
                    response.errorBody()?.let {
                        callback.onFailure(Error(it.string()))
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                callback.onFailure(t)
            }

        })
    }

    fun unfollow(callback: RestApiCallback<JsonObject>) {
        unfollowCall?.cancel()
        // Targets the same fixed account as follow(), but uses a separate field, so it does not
        // cancel a pending follow.
        unfollowCall = twitterApi?.unfollow("ExampleLeague")
        unfollowCall?.enqueue(object: Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                response.body()?.let {
                    callback.onSuccess(it)
                } ?:run {
                    response.errorBody()?.let {
                        callback.onFailure(Error(it.string()))
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                callback.onFailure(t)
            }

        })
    }

}
