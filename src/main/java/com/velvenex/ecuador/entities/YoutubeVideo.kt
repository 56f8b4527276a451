/*
 * Wraps a YouTube video whose id object and snippet are nested, exposing the video id, the high
 * thumbnail URL and a readable age of its publish time.
 */
package com.velvenex.ecuador.entities

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.TimeAgo
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

data class YoutubeVideo (
        @SerializedName("id") val identifier: YoutubeVideoId,
        val snippet: YoutubeVideoSnippet) {

    fun id() = identifier.videoId
    fun imageUrl() = snippet.thumbnails.high.url

    /**
     * Both a parse failure and a null from TimeAgo give an empty string.
     */
    fun agoDate(context: Context): String {
        var ago = ""
        try {
            // A timestamp without the .SSS millisecond part fails to parse and ends in the catch.
            val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH)
            // The trailing Z is only a literal, so UTC must be set here or the local zone would
            // shift the time.
            formatter.timeZone = TimeZone.getTimeZone("UTC")
            val date = formatter.parse(snippet.publishedAt)
            ago = TimeAgo.timeAgo(date.time, context) ?: ""
        } catch (e: Exception) {

        }

        return ago
    }
}
