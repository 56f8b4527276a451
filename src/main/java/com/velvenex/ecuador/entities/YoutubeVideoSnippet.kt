/*
 * Holds a video's publish time, title, description and thumbnails; title() formats the raw title
 * once and caches the result.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName
import com.velvenex.ecuador.helpers.htmlFormatted

data class YoutubeVideoSnippet (
        val publishedAt: String,
        @SerializedName("title") val unformattedTitle: String,
        val description: String,
        val thumbnails: YoutubeVideoSnippetThumnail) {
    /**
     * Declared in the body, so it stays out of equals, hashCode and copy.
     */
    private var formattedTitle: String? = null

    /**
     * If htmlFormatted yields null, the raw title is returned and formatting is tried again on the
     * next call.
     */
    fun title() : String
        = formattedTitle ?: run {
            formattedTitle = unformattedTitle.htmlFormatted()
            formattedTitle ?: unformattedTitle
        }


}
