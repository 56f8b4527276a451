/*
 * Wraps the groups reply; isOK needs an "ok" status in any case and a non-null list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class GroupsResponse(val status: String, val error: String?, @SerializedName("grupos") val groups: List<Group>?) {
    fun isOK(): Boolean { return status.lowercase() == "ok" && groups != null }
}
