/*
 * Wraps the live video list read from the JSON key "list".
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class YoutubeLiveVideosResponse (
        @SerializedName("list") val videos: List<YoutubeLiveVideoDetailsResponse>)
