/*
 * Maps a videos response's items array onto a list of YoutubeVideo through Gson.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class YoutubeVideosResponse(
    @SerializedName("items")
    val videos: List<YoutubeVideo>
)
