/*
 * Rejects parsed results whose code marks a failure, so the subscriber's error path handles them
 * instead of the success path.
 */
package com.tordarel.pyp.http

import com.tordarel.pyp.common.CodedEvent
import com.tordarel.pyp.http.bean.IHttpResult
import com.tordarel.pyp.common.RxBus
import io.reactivex.functions.Function

/**
 * 根据返回结果的code判断请求是否失败，10001 时额外发送事件
 */
class ResultChecker<T> : Function<T, T> {

    /**
     * Bodies that are not IHttpResult pass through unchecked.
     */
    override fun apply(body: T): T {
        if (body is IHttpResult) {
            // Codes -1, 500, 10001 and 20003 fail. For example, code 10001 posts CodedEvent(10001)
            // on RxBus and then throws with the body's message, while code 0 is returned
            // unchanged.
            when (body.code) {
                -1,500, 10001, 20003 -> {
                    if (body.code == 10001) {
                        RxBus.getInstance().post(CodedEvent<Any>(10001))
                    }
                    throw Exception(body.message)
                }
                else -> {
                }
            }
        }
        return body
    }
}
