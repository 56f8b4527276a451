/*
 * Converts a notifications response into a plain list for the callback. A response that is not OK
 * becomes an Error with ErrorHelper's notifications message.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.ISpotNotification
import com.velvenex.ecuador.entities.ISpotNotificationsResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class NotificationsCallback(private val callback: RestApiCallback<List<ISpotNotification>>) : RestApiCallback<ISpotNotificationsResponse> {
    override fun onSuccess(response: ISpotNotificationsResponse) {
        if (response.isOK()) {
            // The messages go into a new ArrayList, so later changes to the response's list do not
            // reach the receiver. The !! throws if an OK response has no messages.
            val array = ArrayList<ISpotNotification>()
            array.addAll(response.messages!!)
            callback.onSuccess(array)
        } else {
            callback.onFailure(Error(ErrorHelper.iSpotNotificationsError))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
