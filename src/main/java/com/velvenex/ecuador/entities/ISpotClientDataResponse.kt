package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

/**
 * iSpot's data for this client: its menu items and whether a live video is on. Menu items of type
 * "1" are the left menu's links; the item of type "2" is the live video.
 */
data class ISpotClientDataResponse(val status: String?, val error: String?,
                                   @SerializedName("live") val isLive: Boolean = false,
                                   @SerializedName("menu") val menuItems: List<ISpotClientDataMenuItem> = emptyList()) {
    val isOK get() = status?.lowercase() == "ok"

    fun lateralMenuItems(): List<ISpotClientDataMenuItem> = menuItems.filter { it.type == "1" }
}
