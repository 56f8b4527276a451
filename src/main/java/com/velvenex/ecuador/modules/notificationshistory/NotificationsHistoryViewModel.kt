/*
 * Loads the notification list from RestRepository and publishes it through notificationsLiveData.
 * LOADING comes first, then SUCCESS with the list or ERROR with an AppException.
 */
package com.velvenex.ecuador.modules.notificationshistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.ISpotNotification
import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class NotificationsHistoryViewModel : ViewModel() {

    val notificationsLiveData: MutableLiveData<Resource<List<ISpotNotification>>> = MutableLiveData()

    fun notifications() {
        // The value is set directly, so RestRepository must call back on the main thread. Nothing
        // cancels an earlier request, so the last one to finish wins.
        notificationsLiveData.value = Resource.loading()
        RestRepository.getInstance().notifications(object : RestApiCallback<List<ISpotNotification>> {
            override fun onSuccess(response: List<ISpotNotification>) {
                notificationsLiveData.value = Resource.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                // Uses the localized message when it is non-empty, otherwise toString(). For
                // example, an IOException with no message gives "java.io.IOException".
                val errorMessage = if (throwable.localizedMessage?.isNotEmpty() == true) {
                    throwable.localizedMessage!!
                } else {
                    throwable.toString()
                }
                notificationsLiveData.value = Resource.error(exception = AppException(errorMessage))
            }
        })
    }
}
