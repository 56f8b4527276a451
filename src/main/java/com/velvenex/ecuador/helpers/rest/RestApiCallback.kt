package com.velvenex.ecuador.helpers.rest

/** What a server call hands its answer or its failure to. */
interface RestApiCallback<T> {
    fun onSuccess(response: T)
    fun onFailure(throwable: Throwable)
}

/** What a server call whose answer carries nothing for the caller hands its outcome to. */
interface NoParametersRestApiCallback {
    fun onSuccess()
    fun onFailure(throwable: Throwable)
}
