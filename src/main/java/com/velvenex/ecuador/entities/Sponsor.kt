/*
 * Describes one sponsor as Gson maps it; every field is nullable, so keys absent from the JSON
 * leave null.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class Sponsor(
    @SerializedName("id") val identifier: String?,
    @SerializedName("nombre")  val name: String?,
    @SerializedName("imagen")  val image: String?,
    @SerializedName("enlace")  val link: String?
)
