package com.tordarel.pyp.http

import com.google.gson.JsonParseException
import org.json.JSONException
import retrofit2.HttpException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Turns a request failure into an exception whose message can be shown to the user.
 */
object ExceptionHandler {

    fun handleException(e: Throwable): Exception = when (e) {
        is HttpException -> Exception("服务器异常（${e.code()}），请稍后再试", e)
        is SocketTimeoutException -> Exception("网络连接超时，请稍后再试", e)
        is UnknownHostException -> Exception("网络不可用，请检查网络设置", e)
        is IOException -> Exception("网络连接失败，请稍后再试", e)
        is JsonParseException, is JSONException -> Exception("数据解析错误", e)
        // Errors the server reported (ResultChecker) carry its own message.
        else -> Exception(e.message ?: "未知错误", e)
    }
}
