/*
 * Declares four form-encoded POST calls to fixed paths, all keyed by the pid field. The Factory
 * wires the given OkHttpClient, the RxJava2 adapter and Gson onto a base URL made of
 * BuildConfig.SERVER_URL plus the encryptDecrypt output. Unlike FootballApiEndpoint, no User-Agent
 * header is passed per call.
 */
package com.velvenex.ecuador.helpers.rest.endpoints

import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.entities.ISpotAddUserResponse
import com.velvenex.ecuador.entities.ISpotClientDataResponse
import com.velvenex.ecuador.entities.ISpotDirectAdsResponse
import com.velvenex.ecuador.entities.ISpotNotificationsResponse
import com.velvenex.ecuador.helpers.encryptDecrypt
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ISpotApiEndpoint {
	companion object Factory {
		fun create(client: OkHttpClient): ISpotApiEndpoint = Retrofit.Builder()
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.baseUrl(BuildConfig.SERVER_URL + "".encryptDecrypt())
				.client(client)
				.build()
				.create(ISpotApiEndpoint::class.java)
	}

	/**
	 * Registers a client under pid with its system name and push token; the form key is spelled
	 * sistem exactly as the server reads it.
	 */
	@FormUrlEncoded
	@POST("adduser")
	fun addUser(@Field("pid") clientID: String, @Field("sistem") so: String, @Field("token") token: String): Observable<ISpotAddUserResponse>
	/**
	 * clientData, directAds and notifications post only pid, so they depend on the same pid
	 * addUser sent.
	 */
	@FormUrlEncoded
	@POST("getdataclient")
	fun clientData(@Field("pid") clientID: String): Observable<ISpotClientDataResponse>
	@FormUrlEncoded
	@POST("getappdirectpubli")
	fun directAds(@Field("pid") clientID: String): Observable<ISpotDirectAdsResponse>
	@FormUrlEncoded
	@POST("getPushes")
	fun notifications(@Field("pid") clientID: String): Observable<ISpotNotificationsResponse>
}
