/*
 * Checks a subscribe or unsubscribe response and passes the whole response on when it is OK. The
 * subscribe flag is handed to isOK, so one class checks both directions. On failure the error
 * message also gets the flag and the push id prefixed with pId.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.SubscribableEntity
import com.velvenex.ecuador.entities.SubscribeToEntityResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class SubscribeToEntityCallback(private val pushId: String, private val repository: RestRepository, private val subscribe: Boolean, private val type: SubscribableEntity, private val id: String, private val callback: RestApiCallback<SubscribeToEntityResponse>) : RestApiCallback<SubscribeToEntityResponse> {

    override fun onSuccess(response: SubscribeToEntityResponse) {
        if (response.isOK(subscribe)) {
            callback.onSuccess(response)
        } else {
            callback.onFailure(Error(ErrorHelper.subscribeToEntityError(response.error, subscribe, "pId" + pushId)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
