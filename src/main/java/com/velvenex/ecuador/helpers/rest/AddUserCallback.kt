/*
 * Adapts the add-user response to a callback with no result. An OK response reports plain success,
 * and any other response becomes an Error with ErrorHelper's add-user message.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.ISpotAddUserResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class AddUserCallback(private val callback: NoParametersRestApiCallback) : RestApiCallback<ISpotAddUserResponse> {
    override fun onSuccess(response: ISpotAddUserResponse) {
        if (response.isOK()) {
            callback.onSuccess()
        } else {
            callback.onFailure(Error(ErrorHelper.iSpotAddUserError))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
