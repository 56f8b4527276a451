/*
 * Starts four independent REST requests for the splash screen and reports each one's progress on
 * its own LiveData. Each method sets its LiveData to loading before calling the shared repository
 * instance, then replaces that value with success or error from the callback. The methods don't
 * depend on each other and may be called in any order. A caller waiting for all four can treat a
 * value that is neither null nor loading as finished.
 */
package com.velvenex.ecuador.modules.splash

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.ISpotClientDataResponse
import com.velvenex.ecuador.entities.ISpotDirectAdsResponse
import com.velvenex.ecuador.entities.InitialDataResponse
import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.NoParametersRestApiCallback
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class SplashViewModel : ViewModel() {
    /**
     * Each field stays null until its method runs, so a null value means that request was never
     * started.
     */
    val newsLiveData = MutableLiveData<Resource<List<New>>>()
    val clientDataLiveData = MutableLiveData<Resource<ISpotClientDataResponse>>()
    val directAdsLiveData = MutableLiveData<Resource<ISpotDirectAdsResponse>>()
    val initialDataLiveData = MutableLiveData<Resource<InitialDataResponse>>()

    fun iSpotClientData() {
        this.clientDataLiveData.value = Resource.Companion.loading()
        RestRepository.Companion.getInstance().clientData(object : RestApiCallback<ISpotClientDataResponse> {
            override fun onSuccess(response: ISpotClientDataResponse) {
                clientDataLiveData.value = Resource.Companion.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // The error carries the throwable's localized message, or its toString() when that
                // message is null or empty. An exception without a message therefore still yields
                // text, such as its class name.
                clientDataLiveData.value = Resource.Companion.error(
                    AppException(
                        if (!throwable.localizedMessage.isNullOrEmpty()) throwable.localizedMessage!! else throwable.toString()
                    )
                )
            }
        })
    }

    fun iSpotDirectAds() {
        this.directAdsLiveData.value = Resource.Companion.loading()
        RestRepository.Companion.getInstance().directAds(object : NoParametersRestApiCallback {
            override fun onSuccess() {
                // This callback receives no response body, so success carries null and only marks
                // that the request ended.
                directAdsLiveData.value = Resource.Companion.success(null)
            }

            override fun onFailure(throwable: Throwable) {
                directAdsLiveData.value = Resource.Companion.error(
                    AppException(
                        if (!throwable.localizedMessage.isNullOrEmpty()) throwable.localizedMessage!! else throwable.toString()
                    )
                )
            }
        })
    }

    fun initialData() {
        this.initialDataLiveData.value = Resource.Companion.loading()
        RestRepository.Companion.getInstance().initialData(object : RestApiCallback<InitialDataResponse> {
            override fun onSuccess(response: InitialDataResponse) {
                // The response is not kept here: the resource carries null, so observers learn
                // only that the request succeeded.
                initialDataLiveData.value = Resource.Companion.success(null)
            }

            override fun onFailure(throwable: Throwable) {
                initialDataLiveData.value = Resource.Companion.error(
                    AppException(
                        if (!throwable.localizedMessage.isNullOrEmpty()) throwable.localizedMessage!! else throwable.toString()
                    )
                )
            }
        })
    }

    fun news() {
        this.newsLiveData.value = Resource.Companion.loading()
        RestRepository.Companion.getInstance().news(0, object : RestApiCallback<List<New>> {
            override fun onSuccess(response: List<New>) {
                newsLiveData.value = Resource.Companion.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                newsLiveData.value = Resource.Companion.error(
                    AppException(
                        if (!throwable.localizedMessage.isNullOrEmpty()) throwable.localizedMessage!! else throwable.toString()
                    )
                )
            }
        }, true)
    }
}
