package com.velvenex.ecuador.entities

data class IsquadLoginResponse(val status: String?, val error: String?, val response: IsquadLogin?) {
    fun isOK(): Boolean = status?.lowercase() == "ok" && response != null
}
