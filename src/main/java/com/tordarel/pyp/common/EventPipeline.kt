/*
 * Runs Runnables one at a time and in order on a named background HandlerThread, which starts when
 * create builds the instance. post and postDelayed wrap each runnable in a Message that
 * handleMessage unwraps and runs. Once quit marks the pipeline inactive, later posts and quits
 * only log and return.
 */
package com.tordarel.pyp.common

import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Message

import com.orhanobut.logger.Logger

class EventPipeline private constructor(name: String) {

    private val handlerThread = HandlerThread(name).apply { start() }
    val handler = object : Handler(handlerThread.looper) {

        // A message whose obj is not a Runnable is ignored.
        override fun handleMessage(msg: Message) {
            (msg.obj as? Runnable)?.run()
        }
    }

    private var active = true
    val isActive get() = active

    fun post(event: Runnable) {
        if (!active) {
            log("EventPipeline has quited")
            return
        }
        handler.sendMessage(handler.obtainMessage(0, event))
    }

    fun postDelayed(event: Runnable, delayMillis: Long) {
        if (!active) {
            log("EventPipeline has quited")
            return
        }
        handler.sendMessageDelayed(handler.obtainMessage(0, event), delayMillis)
    }

    fun quit() {
        if (!active) {
            log("EventPipeline has quited")
            return
        }
        active = false
        handlerThread.interrupt()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // quitSafely lets messages that are already due run before the looper stops, while
            // plain quit drops every pending message.
            handlerThread.quitSafely()
        } else {
            handlerThread.quit()
        }
    }

    fun log(name: String) {
        Logger.e(name)
    }

    companion object Factory {

        fun create(name: String): EventPipeline {
            return EventPipeline(name)
        }
    }

    val threadName
        get() = handlerThread.name
}
