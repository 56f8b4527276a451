// Stand-in for Twitter Kit's TwitterApiClient: builds Retrofit services for the Twitter REST API
// on behalf of a session. Twitter is not reachable here, so the API is the app's stand-in server
// (BuildConfig.SERVER_URL, the one address every endpoint of the app uses); the library is not
// served here. As in the library, each request carries the session's OAuth token (the server
// reads the account from it) and callbacks run on the main thread.
package com.twitter.sdk.android.core

import android.os.Handler
import android.os.Looper
import com.velvenex.ecuador.BuildConfig
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.ConcurrentHashMap

open class TwitterApiClient(val session: TwitterSession) {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.SERVER_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder()
                .header("Authorization", "OAuth oauth_token=\"${session.userId}-token\"").build())
        }.build())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()

    private val services = ConcurrentHashMap<Class<*>, Any>()

    /** The Retrofit service for cls, made once per client. */
    @Suppress("UNCHECKED_CAST")
    protected fun <T> getService(cls: Class<T>): T =
        services.getOrPut(cls) { retrofit.create(cls) as Any } as T
}
