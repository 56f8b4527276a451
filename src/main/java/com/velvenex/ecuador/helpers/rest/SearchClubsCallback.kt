/*
 * Turns a club search response into its club list for the callback. A non-OK response, or an OK
 * one whose list is null, becomes an Error built by ErrorHelper from the response's error.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.SearchClub
import com.velvenex.ecuador.entities.SearchClubsResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class SearchClubsCallback(private val callback: RestApiCallback<List<SearchClub>>) : RestApiCallback<SearchClubsResponse> {
    override fun onSuccess(response: SearchClubsResponse) {
        if (response.isOK()) {
            response.clubs?.let {
                callback.onSuccess(it)
            } ?: callback.onFailure(Error(ErrorHelper.clubsSearchError(response.error)))
        } else {
            callback.onFailure(Error(ErrorHelper.clubsSearchError(response.error)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
