/*
 * Wraps the items list of a video details reply.
 */
package com.velvenex.ecuador.entities

data class YoutubeVideoDetailsResponse(val items: List<YoutubeVideoDetails>)
