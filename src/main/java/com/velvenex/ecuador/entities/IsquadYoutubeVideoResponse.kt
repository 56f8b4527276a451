package com.velvenex.ecuador.entities

data class IsquadYoutubeVideoResponse(val status: String?, val error: String?, val videos: List<Video>) {
    val isOK get() = status?.lowercase() == "ok"
}
