/*
 * Declares Twitter REST 1.1 calls with no factory, so whichever Retrofit instance creates it
 * supplies the base URL and authentication. Each method returns a Retrofit Call that runs only
 * when executed or enqueued.
 */
package com.velvenex.ecuador.helpers.rest.endpoints

import com.google.gson.JsonObject
import com.velvenex.ecuador.entities.TwitterFriendship
import com.twitter.sdk.android.core.models.User
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface TwitterApiEndPoint {
	@FormUrlEncoded
	@POST("1.1/friendships/create.json")
	fun follow(@Field("screen_name") name: String, @Field("follow") follow: Boolean): Call<JsonObject>

	@FormUrlEncoded
	@POST("1.1/friendships/destroy.json")
	fun unfollow(@Field("screen_name") name: String): Call<JsonObject>

	/**
	 * userData and show hit the same users/show endpoint, one by screen name and one by numeric
	 * user id.
	 */
	@GET("1.1/users/show.json")
	fun userData(@Query("screen_name") name: String): Call<User>

	@GET("1.1/friendships/lookup.json")
	fun isFollowing(@Query("screen_name") name: String): Call<List<TwitterFriendship>>

	@GET("1.1/users/show.json")
	fun show(@Query("user_id") ownerid: Long): Call<User>
}
