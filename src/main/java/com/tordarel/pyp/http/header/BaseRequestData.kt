package com.tordarel.pyp.http.header

import com.tordarel.app.AppContext
import com.tordarel.app.BuildConfig
import com.tordarel.pyp.utils.DeviceUtils
import com.tordarel.pyp.utils.SignUtils

/**
 * 请求基础数据：公共头、时间戳和签名
 */
open class BaseRequestData {

    companion object {
        private const val SIGN_HEAD = "YOUR_SIGN_KEY"
    }

    private val phead = AppContext.buildRequestHeader()
    /**
     * Timestamp and sign are fixed when the object is created, so reusing one instance resends the
     * same timestamp.
     */
    private val timestamp = System.currentTimeMillis()
    private val sign: String

    init {
        val phoneId = DeviceUtils.getPhoneId()
        // Signs the fixed prdId (BuildConfig.buildCode) together with the device phoneId; !! throws
        // if getSign returns null.
        sign = """prdId=${BuildConfig.buildCode}&phoneId=$phoneId&timestamp=$timestamp&key=$SIGN_HEAD""".let { SignUtils.getSign(it) }!!
    }

}
