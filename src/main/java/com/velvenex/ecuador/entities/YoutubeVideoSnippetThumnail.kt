/*
 * Wraps the one thumbnail variant kept for a video snippet, under the key high.
 */
package com.velvenex.ecuador.entities

data class YoutubeVideoSnippetThumnail(
    val high: YoutubeVideoSnippetThumnailType
)
