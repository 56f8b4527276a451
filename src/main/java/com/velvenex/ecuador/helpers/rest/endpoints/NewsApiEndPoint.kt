/*
 * Declares GET calls for a news feed and single posts. Its base URL is BuildConfig.SERVER_URL
 * alone, without the encryptDecrypt suffix the other factories append.
 */
package com.velvenex.ecuador.helpers.rest.endpoints

import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.entities.NewsResponse
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface NewsApiEndPoint {
	companion object Factory {
		fun create(client: OkHttpClient): NewsApiEndPoint = Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(BuildConfig.SERVER_URL)
				.client(client)
				.build()
				.create(NewsApiEndPoint::class.java)
	}

	/**
	 * The path value becomes the segment after post/, and the declared String type is what the
	 * Gson converter must produce.
	 */
	@GET("post/{path}")
	fun newDetails(@Path("path") path: String): Observable<String>

	/**
	 * The page number goes out as a page query parameter, so page 2 requests posts?page=2.
	 */
	@GET("posts")
	fun news(@Query("page") page: Int): Observable<NewsResponse>
}
