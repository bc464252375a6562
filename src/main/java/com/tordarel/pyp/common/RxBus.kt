/*
 * A process-wide event bus: post pushes any object into one subject, and toObservable hands it
 * out. Subscribers only see events posted after they subscribe.
 */
package com.tordarel.pyp.common

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * App-wide event bus over a PublishSubject.
 */
class RxBus private constructor() {

    /**
     * toSerialized lets post be called from several threads without overlapping onNext calls.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = subject.onNext(event)

    fun toObservable(): Observable<Any> = subject

    companion object {
        private val instance = RxBus()

        fun getInstance() = instance
    }
}
