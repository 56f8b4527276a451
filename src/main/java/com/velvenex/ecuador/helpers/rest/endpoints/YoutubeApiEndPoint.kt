/*
 * Declares one GET for the latest videos, built by its Factory on BuildConfig.SERVER_URL with Gson
 * and RxJava2 registered.
 */
package com.velvenex.ecuador.helpers.rest.endpoints

import com.velvenex.ecuador.BuildConfig
import io.reactivex.Observable
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

interface YoutubeApiEndPoint {
	companion object Factory {
		fun create(client: OkHttpClient): YoutubeApiEndPoint = Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(BuildConfig.SERVER_URL)
				.client(client)
				.build()
				.create(YoutubeApiEndPoint::class.java)
	}

	/**
	 * Returning ResponseBody bypasses Gson, so the caller gets the raw bytes and must read and
	 * close the body itself.
	 */
	@GET("videos")
	fun latestVideos(): Observable<ResponseBody>
}
