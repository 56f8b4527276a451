package com.velvenex.ecuador.entities

data class ISpotNotificationsResponse(val status: String?, val error: String?, val messages: List<ISpotNotification>?) {
    fun isOK(): Boolean = status?.lowercase() == "ok" && messages != null
}
