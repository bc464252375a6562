/*
 * Shared error handler for fire-and-forget posts: it shows a short toast with the message of the
 * exception that ExceptionHandler.handleException returns, and does nothing more.
 */
package com.tordarel.pyp.http

import android.widget.Toast
import com.tordarel.app.AppContext
import io.reactivex.functions.Consumer
import com.tordarel.pyp.utils.ToastUtils

object ErrorToastConsumer : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        onError(throwable)
    }

    private fun onError(e: Throwable) {
        val exception = ExceptionHandler.handleException(e)
        if (exception != null) {
                exception.message?.let { ToastUtils.makeText(AppContext.instance, it, Toast.LENGTH_SHORT).show() }
        }
    }
}
