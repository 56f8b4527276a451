/*
 * Fetches one stadium through RestRepository and publishes the progress in stadiumLiveData as
 * Resource values: loading right away, then either success with the Stadium or an error holding an
 * AppException. The callbacks use setValue, which LiveData only allows on the main thread.
 */
package com.velvenex.ecuador.modules.stadium

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.Stadium
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class StadiumViewModel : ViewModel() {

    var stadiumLiveData: MutableLiveData<Resource<Stadium>> = MutableLiveData()

    fun stadium(stadiumId: String) {
        // Loading is set before the request starts so observers can show progress. A second call
        // starts a new request while the earlier one can still deliver.
        stadiumLiveData.value = Resource.loading()
        RestRepository.getInstance().stadium(
            stadiumId,
            object : RestApiCallback<Stadium> {
                override fun onSuccess(response: Stadium) {
                    stadiumLiveData.setValue(
                        Resource.success(response)
                    )
                }

                override fun onFailure(throwable: Throwable) {
                    stadiumLiveData.setValue(
                        Resource.error(
                            AppException(
                                if (throwable.localizedMessage.isNullOrEmpty()) {
                                    throwable.toString()
                                } else {
                                    throwable.localizedMessage
                                }
                            )
                        )
                    )
                }
            }
        )
    }
}
