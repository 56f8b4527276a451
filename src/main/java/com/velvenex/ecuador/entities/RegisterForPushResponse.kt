/*
 * Holds the Gson-decoded reply to push registration and decides whether it counts as success.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class RegisterForPushResponse(
    val status: String,
    val error: String?,
    @SerializedName("id_push")
    val pushId: String?
) {
    fun isOK(): Boolean {
            // Status compares case-insensitively, and a "ko" status with error "10" also passes.
            return ((status.lowercase() == "ok") && (pushId != null)) ||
                    ((status.lowercase() == "ko") && (error == "10"))
        }
}
