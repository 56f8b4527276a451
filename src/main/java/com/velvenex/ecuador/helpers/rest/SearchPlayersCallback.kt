/*
 * Turns a player search response into its player list for the callback. A non-OK response, or an
 * OK one whose list is null, becomes an Error built by ErrorHelper from the response's error.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.SearchPlayer
import com.velvenex.ecuador.entities.SearchPlayersResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class SearchPlayersCallback(private val callback: RestApiCallback<List<SearchPlayer>>) : RestApiCallback<SearchPlayersResponse> {
    override fun onSuccess(response: SearchPlayersResponse) {
        if (response.isOK()) {
            response.players?.let {
                callback.onSuccess(it)
            } ?: callback.onFailure(Error(ErrorHelper.playersSearchError(response.error)))
        } else {
            callback.onFailure(Error(ErrorHelper.playersSearchError(response.error)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
