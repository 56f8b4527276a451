/*
 * Wraps a result in one of three states: loading, success or error. The constructor is private, so
 * instances come only from the companion factories.
 */
package com.velvenex.ecuador.entities

import com.velvenex.ecuador.helpers.AppException

class Resource<out T> private constructor(
    val status: Status,
    val data: T?,
    val exception: AppException?
) {
    enum class Status {
        SUCCESS,
        ERROR,
        LOADING
    }

    companion object {
        /**
         * Data may be null here, and the exception is always null.
         */
        fun <T> success(data: T?): Resource<T> {
            return Resource(
                Status.SUCCESS,
                data,
                null)
        }

        /**
         * Data is always null here, so callers must check status before reading data.
         */
        fun <T> error(exception: AppException?): Resource<T> {
            return Resource(
                Status.ERROR,
                null,
                exception)
        }

        fun <T> loading(): Resource<T> {
            return Resource(
                Status.LOADING,
                null,
                null)
        }
    }
}
