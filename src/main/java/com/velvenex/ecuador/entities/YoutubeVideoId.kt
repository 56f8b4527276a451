/*
 * Holds the videoId field from a video's nested id object.
 */
package com.velvenex.ecuador.entities

data class YoutubeVideoId (val videoId: String)
