/*
 * Asks the REST repository to turn push registration on or off and reports progress on
 * registerLiveData. It first publishes a loading resource, then either a success holding the
 * server's Boolean or an error wrapping the failure's message.
 */
package com.velvenex.ecuador.modules.settings

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.velvenex.ecuador.entities.Resource
import com.velvenex.ecuador.helpers.AppException
import com.velvenex.ecuador.helpers.rest.RestApiCallback
import com.velvenex.ecuador.helpers.rest.RestRepository

class SettingsViewModel : ViewModel() {
    val registerLiveData = MutableLiveData<Resource<Boolean>>()

    /**
     * Holds the last value passed to registerPush. It is set before the request starts, so it
     * shows the requested state even when the call later fails.
     */
    var registering: Boolean = false

    fun registerPush(register: Boolean) {
        this.registering = register
        this.registerLiveData.value = Resource.Companion.loading()
        RestRepository.Companion.getInstance().registerForPush(this.registering, object : RestApiCallback<Boolean> {
            override fun onSuccess(response: Boolean) {
                registerLiveData.value = Resource.Companion.success(response)
            }

            override fun onFailure(throwable: Throwable) {
                registerLiveData.value = Resource.Companion.error(
                    AppException(
                        if (!throwable.localizedMessage.isNullOrEmpty()) throwable.localizedMessage!! else throwable.toString()
                    )
                )
            }
        })
    }
}
