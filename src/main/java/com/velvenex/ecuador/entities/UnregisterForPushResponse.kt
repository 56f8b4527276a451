package com.velvenex.ecuador.entities

data class UnregisterForPushResponse(val status: String, val error: String?) {
    /**
     * Case-insensitive; reads as ok || (ko && error == "12"), so any other ko fails.
     */
    val isOK: Boolean
        get() = status.toLowerCase() == "ok" || status.toLowerCase() == "ko" && error == "12"
}
