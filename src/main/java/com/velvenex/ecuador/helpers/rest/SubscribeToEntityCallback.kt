package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class SubscribeToEntityCallback(private val pushId: String?, private val repository: RestRepository, private val subscribe: Boolean, private val type: SubscribableEntity, private val id: String, private val callback: RestApiCallback<SubscribeToEntityResponse>) : RestApiCallback<SubscribeToEntityResponse> {

    override fun onSuccess(response: SubscribeToEntityResponse) {
        if (response.isOK(subscribe)) {
            callback.onSuccess(response)
        } else {
            callback.onFailure(Error(ErrorHelper.subscribeToEntityError(response.error, true, "" + pushId)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
