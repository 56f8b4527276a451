/*
 * Models the server reply to a push unregistration request.
 */
package com.velvenex.ecuador.entities

data class UnregisterForPushResponse(val status: String, val error: String?) {
    /**
     * Because && binds before ||, "ok" passes on its own, while "ko" passes only with error "12".
     */
    fun isOK(): Boolean = status.toLowerCase() == "ok" || status.toLowerCase() == "ko" && error == "12"
}
