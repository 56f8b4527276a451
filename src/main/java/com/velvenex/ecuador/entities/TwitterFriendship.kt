/*
 * Holds one Twitter friendship record as Gson reads it; snake_case JSON keys map onto camelCase
 * properties, and every field is nullable.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class TwitterFriendship(var name: String?,
                             @SerializedName("screen_name") var screenName: String?,
                             var id: String?,
                             @SerializedName("id_str") var idStr: String?,
                             var connections: List<String>?)
