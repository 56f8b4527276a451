/*
 * Loads the matches near a coordinate and publishes the request state through wannaSeeLiveData as
 * a Resource. Each nearMatches call first posts loading and then replaces it with success or error
 * from the repository callback. The value setter is used throughout, so the callback has to arrive
 * on the main thread.
 */
package com.velvenex.ecuador.modules.wannasee

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.entities.WannaSeeMatch
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class WannaSeeViewModel : ViewModel() {

    /**
     * If calls overlap, observers end with whichever callback finished last.
     */
    val wannaSeeLiveData: MutableLiveData<Resource<List<WannaSeeMatch>>> = MutableLiveData()

    fun nearMatches(
        latitude: Double,
        longitude: Double,
        hours: Int,
        distancia: Int
    ) {
        wannaSeeLiveData.value = Resource.loading()
        RestRepository.getInstance().wannaSee(latitude, longitude, hours, distancia, object : RestApiCallback<List<WannaSeeMatch>> {
            override fun onSuccess(response: List<WannaSeeMatch>) {
                wannaSeeLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // An exception without a message still yields text, since toString then gives at
                // least the exception's class name.
                wannaSeeLiveData.value = Resource.error(
                    AppException(
                        if (!throwable.localizedMessage.isNullOrEmpty()) {
                            throwable.localizedMessage
                        } else {
                            throwable.toString()
                        }
                    )
                )
            }
        })
    }
}
