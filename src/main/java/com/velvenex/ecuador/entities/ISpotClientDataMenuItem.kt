package com.velvenex.ecuador.entities

/** One row of the left menu: a fixed section (id "0") or an iSpot item whose value is its link. */
data class ISpotClientDataMenuItem(val id: String, var name: String, val value: String?, val type: String? = null) {
    var header: Boolean = false
    var bottomVisible: Boolean = true
}
