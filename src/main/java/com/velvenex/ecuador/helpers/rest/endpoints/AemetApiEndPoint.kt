/*
 * Declares a Retrofit service that fetches an XML document by a caller-supplied code. The Factory
 * builds it on the given OkHttpClient with the RxJava2 adapter and the scalars converter, so each
 * response body arrives as a raw String for the caller to parse.
 */
package com.velvenex.ecuador.helpers.rest.endpoints

import com.velvenex.ecuador.BuildConfig
import com.velvenex.ecuador.helpers.encryptDecrypt
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path

interface AemetApiEndPoint {
    companion object Factory {
        fun create(client: OkHttpClient): AemetApiEndPoint = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .baseUrl(BuildConfig.SERVER_URL + "".encryptDecrypt())
                .client(client)
                .build()
                .create(AemetApiEndPoint::class.java)
    }

    @GET("{url}.xml")
    fun weather(@Path("url") aemetCode: String): Observable<String>
}
