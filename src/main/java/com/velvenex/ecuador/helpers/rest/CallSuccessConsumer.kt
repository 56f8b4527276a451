/*
 * Forwards each value an RxJava stream emits to the wrapped callback's onSuccess.
 */
package com.velvenex.ecuador.helpers.rest

import io.reactivex.functions.Consumer

class CallSuccessConsumer<T>(private val apiCallback: RestApiCallback<T>) : Consumer<T> {
    override fun accept(o: T) {
        apiCallback.onSuccess(o)
    }
}
