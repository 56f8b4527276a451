/*
 * Forwards each Throwable an RxJava stream delivers to the wrapped callback's onFailure.
 */
package com.velvenex.ecuador.helpers.rest

import io.reactivex.functions.Consumer

class CallErrorConsumer<T>(private val apiCallback: RestApiCallback<T>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        apiCallback.onFailure(e)
    }
}
