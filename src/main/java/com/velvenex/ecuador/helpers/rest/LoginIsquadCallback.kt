/*
 * Unwraps a login response. When it is OK, the inner login object is passed on. Otherwise the
 * response's error goes through ErrorHelper into an Error.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.IsquadLogin
import com.velvenex.ecuador.entities.IsquadLoginResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class LoginIsquadCallback(private val callback: RestApiCallback<IsquadLogin>) : RestApiCallback<IsquadLoginResponse> {

    override fun onSuccess(response: IsquadLoginResponse) {
        if (response.isOK()) {
            // The !! throws if an OK response carries no login object.
            callback.onSuccess(response.response!!)
        } else {
            callback.onFailure(Error(ErrorHelper.wannaSeeError(response.error)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
