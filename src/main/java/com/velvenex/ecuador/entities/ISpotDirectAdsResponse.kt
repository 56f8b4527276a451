package com.velvenex.ecuador.entities

data class ISpotDirectAdsResponse(val status: String?, val error: String?, val ads: List<ISpotDirectAd>?) {
    fun isOK(): Boolean = status?.lowercase() == "ok"
}
