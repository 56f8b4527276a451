/*
 * Wraps the phases reply. isOK needs status "ok" in any letter case and a non-null phases list.
 */
package com.velvenex.ecuador.entities

import com.google.gson.annotations.SerializedName

data class PhasesResponse(
        val status: String,
        val error: String?,
        @SerializedName("fases")
        val phases: List<Phase>?) {

    val isOK
        get() = status.toLowerCase().equals("ok") && phases != null
}
