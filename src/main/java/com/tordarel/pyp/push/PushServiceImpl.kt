package com.tordarel.pyp.push

import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.tordarel.app.AppContext
import com.tordarel.pyp.push.bean.PushMessage

/**
 * Registers the device with the push SDK and hands its client id to AppContext.
 */
class PushServiceImpl : PushService {

    override fun start(context: Context) {
        JPushInterface.register(context) { clientId ->
            AppContext.instance.setPushId(PushMessage(clientId, PUSH_TYPE_JPUSH))
        }
    }

    companion object {
        const val PUSH_TYPE_JPUSH = 1
    }
}
