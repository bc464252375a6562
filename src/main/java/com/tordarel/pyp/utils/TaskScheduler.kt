/*
 * One Handler bound to the main looper, so every posted task runs on the main thread.
 */
package com.tordarel.pyp.utils

import android.os.Handler
import android.os.Looper

/**
 * Runs tasks on the main thread.
 */
object TaskScheduler {

    private val handler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun postDelayed(task: Runnable, delayMillis: Long) {
        // remove only cancels the task when it is passed this same Runnable instance.
        handler.postDelayed(task, delayMillis)
    }

    @JvmStatic
    fun remove(task: Runnable) {
        // Cancels every pending post of this Runnable that has not run yet.
        handler.removeCallbacks(task)
    }
}
