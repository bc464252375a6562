/*
 * Handles errors for requests that have a caller callback. It toasts the message of whatever
 * ExceptionHandler.handleException returns, then hands the original throwable to the optional
 * delegate.
 */
package com.tordarel.pyp.http

import android.widget.Toast
import com.tordarel.app.AppContext
import io.reactivex.functions.Consumer
import com.tordarel.pyp.utils.ToastUtils

class ErrorForwardConsumer(private val delegate: Consumer<Throwable>?) : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        onError(throwable)
    }

    private fun onError(e: Throwable) {
        val exception = ExceptionHandler.handleException(e)
        if (exception != null) {
                exception.message?.let { ToastUtils.makeText(AppContext.instance, it, Toast.LENGTH_SHORT).show() }
        }
        // The delegate gets the original error, not the handled one; a null delegate means toast
        // only.
        delegate?.accept(e)
    }
}
