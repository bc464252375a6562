/*
 * Passes each checked result from the request chain to the callback's onSuccess on the main
 * thread.
 */
package com.tordarel.pyp.http

import io.reactivex.functions.Consumer

class ResponseConsumer<T> internal constructor(private val consumer: HttpCallback<T>) : Consumer<T> {
    override fun accept(t: T) {
        consumer.onSuccess(t)
    }
}
