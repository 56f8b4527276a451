/*
 * Fetches one news item's details as a string from a URL and publishes them through a LiveData,
 * first as loading and then as success or error.
 */
package com.velvenex.ecuador.modules.news

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class NewDetailsViewModel : ViewModel() {

    val newDetailsLiveData: MutableLiveData<Resource<String>> = MutableLiveData()

    fun newdetails(url: String) {
        newDetailsLiveData.value = Resource.loading()

        // Values are assigned with setValue, which LiveData only accepts on the main thread, so
        // both callbacks must arrive there.
        RestRepository.getInstance().newDetails(url, object : RestApiCallback<String> {
            override fun onSuccess(response: String) {
                newDetailsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // Falls back to toString when the localized message is null or empty, so the error
                // always carries some text.
                val appException = AppException(
                    if (throwable.localizedMessage.isNullOrEmpty()) {
                        throwable.toString()
                    } else {
                        throwable.localizedMessage
                    }
                )
                newDetailsLiveData.value = Resource.error(appException)
            }
        })
    }

}
