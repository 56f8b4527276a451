/*
 * Holds a response that is already available and hands it to the callback's onSuccess whenever the
 * Runnable is run.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.entities.CompetitionInformationResponse

class CompetitionInformationRunnable(private val response: CompetitionInformationResponse, private val callback: RestApiCallback<CompetitionInformationResponse>) : Runnable {
    override fun run() {
        callback.onSuccess(response)
    }
}
