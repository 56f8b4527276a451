/*
 * Holds one live video entry, keeping only its id.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class YoutubeLiveVideoDetailsResponse (
        @SerializedName("id") val id: String)
