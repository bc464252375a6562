/*
 * Converts a response body into T by reading it as one string and parsing it with Gson against the
 * callback's responseType(); HttpManager runs it on the IO thread.
 */
package com.tordarel.pyp.http

import com.google.gson.Gson
import java.io.IOException
import okhttp3.ResponseBody
import io.reactivex.functions.Function

class BodyParser<T> internal constructor(private val consumer: HttpCallback<T>) : Function<ResponseBody, T> {

    @Throws(IOException::class)
    override fun apply(responseBody: ResponseBody): T {
        return parseBody(responseBody)
    }

    private fun parseBody(body: ResponseBody): T {
        val gson = Gson()
        return gson.fromJson<T>(body.string(), consumer.responseType())
    }
}
