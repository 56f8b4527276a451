/*
 * Unwraps a WannaSeeMatchesResponse into its match list for a list-typed RestApiCallback.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.WannaSeeMatch
import com.velvenex.ecuador.entities.WannaSeeMatchesResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class WannaSeeCallback (private val callback: RestApiCallback<List<WannaSeeMatch>>) : RestApiCallback<WannaSeeMatchesResponse> {

    override fun onSuccess(response: WannaSeeMatchesResponse) {
        // A delivered response can still report an error. When isOK() is false,
        // ErrorHelper.wannaSeeError builds the message.
        if (response.isOK()) {
            callback.onSuccess(response.matches!!)
        } else {
            callback.onFailure(Error(ErrorHelper.wannaSeeError(response.error)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }

}
