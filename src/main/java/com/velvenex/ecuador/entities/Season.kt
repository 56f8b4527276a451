/*
 * Describes one season; isActive is true only when the active flag is exactly the string "1".
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class Season(
    @SerializedName("id") val identifier: String,
    @SerializedName("nombre") var name: String,
    @SerializedName("activa") val active: String
) {
    val isActive get() = active == "1"
}
