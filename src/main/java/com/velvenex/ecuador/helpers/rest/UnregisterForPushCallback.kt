/*
 * Completes push unregistration. An OK response removes PUSH_ID from shared preferences and
 * reports false to the callback, while registration reports true. A non-OK response becomes an
 * ErrorHelper error that includes the previous push id, and transport failures pass through
 * unchanged.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.Application
import com.velvenex.ecuador.entities.UnregisterForPushResponse
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.getPrefs

class UnregisterForPushCallback(private val previousPushId: String, private val repository: RestRepository, private val callback: RestApiCallback<Boolean>) : RestApiCallback<UnregisterForPushResponse> {

    override fun onSuccess(response: UnregisterForPushResponse) {
        if (response.isOK()) {
            getPrefs(Application.instance).edit().remove("PUSH_ID").apply()
            callback.onSuccess(false)
        } else {
            callback.onFailure(Error(ErrorHelper.unregisterForPushError(response.error, previousPushId)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        callback.onFailure(throwable)
    }
}
