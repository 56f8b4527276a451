/*
 * Turns a team search response into its team list for the callback. A non-OK response, or an OK
 * one whose list is null, becomes an Error built by ErrorHelper from the response's error.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.SearchTeam
import com.velvenex.ecuador.entities.SearchTeamsResponse
import com.velvenex.ecuador.helpers.ErrorHelper

class SearchTeamsCallback(private val callback: RestApiCallback<List<SearchTeam>>) : RestApiCallback<SearchTeamsResponse> {
    override fun onSuccess(response: SearchTeamsResponse) {
        if (response.isOK()) {
            response.teams?.let {
                callback.onSuccess(it)
            } ?: callback.onFailure(Error(ErrorHelper.teamsSearchError(response.error)))
        } else {
            callback.onFailure(Error(ErrorHelper.teamsSearchError(response.error)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
