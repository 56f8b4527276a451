/*
 * Holds the snippet of one video from a details lookup.
 */
package com.velvenex.ecuador.entities

data class YoutubeVideoDetails (val snippet: YoutubeVideoSnippet)
