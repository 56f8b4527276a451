package com.velvenex.ecuador.entities

/** An ad that iSpot places in the app; its type is an ISpotAdType's name. */
data class ISpotDirectAd(val id: String?, val type: String?, val title: String?, val image: String?, val link: String?) {
    fun isType(adType: ISpotAdType): Boolean = type == adType.name
}
