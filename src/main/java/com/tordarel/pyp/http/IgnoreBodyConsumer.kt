/*
 * Success handler for postObject that discards the response body without reading it.
 */
package com.tordarel.pyp.http

import okhttp3.ResponseBody
import io.reactivex.functions.Consumer

object IgnoreBodyConsumer : Consumer<ResponseBody> {
    override fun accept(body: ResponseBody) {
    }
}
