package com.velvenex.ecuador.entities

/**
 * Reply to adding a user; a null status counts as not OK.
 */
data class ISpotAddUserResponse(val status: String?, val error: String?) { fun isOK(): Boolean { return status?.lowercase() == "ok" } }
