/*
 * The contract for starting a push client with a Context; PushServiceImpl implements it.
 */
package com.tordarel.pyp.push

import android.content.Context

interface PushService {
    fun start(context: Context)
}
