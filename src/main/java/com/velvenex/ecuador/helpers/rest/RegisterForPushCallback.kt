/*
 * Completes push registration. An OK response that carries a push id saves it under PUSH_ID and
 * reports true through the listener's callback. An OK response with no id and a non-OK response
 * both become the same ErrorHelper error, built from the new token followed directly by the
 * previous push id.
 */
package com.velvenex.ecuador.helpers.rest

import com.velvenex.ecuador.Application
import com.velvenex.ecuador.entities.RegisterForPushResponse
import com.velvenex.ecuador.helpers.ErrorHelper
import com.velvenex.ecuador.helpers.getPrefs

class RegisterForPushCallback(private val newToken: String, private val previousPushId: String, private val listener: RegisterForPushListener<*>) : RestApiCallback<RegisterForPushResponse> {

    override fun onSuccess(response: RegisterForPushResponse) {
        if (response.isOK()) {
            response.pushId?.let {
                val editor = getPrefs(Application.instance).edit()
                editor.putString("PUSH_ID", it)

                // The id is stored before success is reported, so the receiver can already read it
                // from preferences.
                editor.apply()
                listener.callback.onSuccess(true)
            } ?: listener.callback.onFailure(Error(ErrorHelper.registerForPushError(response.error, "" + newToken + previousPushId)))
        } else {
            listener.callback.onFailure(Error(ErrorHelper.registerForPushError(response.error, "" + newToken + previousPushId)))
        }
    }

    override fun onFailure(throwable: Throwable) {
        listener.callback.onFailure(throwable)
    }
}
