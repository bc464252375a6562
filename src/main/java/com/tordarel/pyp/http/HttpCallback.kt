package com.tordarel.pyp.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Success callback of HttpManager.postJson; the body is parsed into the subclass's type argument.
 */
abstract class HttpCallback<T> {

    abstract fun onSuccess(data: T)

    fun responseType(): Type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
