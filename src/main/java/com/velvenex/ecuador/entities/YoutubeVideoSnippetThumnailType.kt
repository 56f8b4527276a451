/*
 * Carries only the url of a single thumbnail variant.
 */
package com.velvenex.ecuador.entities

data class YoutubeVideoSnippetThumnailType(
    val url: String
)
