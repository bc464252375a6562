/*
 * Builds sign-in header fields from a fresh request header and the current time, adding a
 * signature derived from both.
 */
package com.tordarel.pyp.http.header

import com.tordarel.app.AppContext
import com.tordarel.pyp.utils.SignUtils
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * 请求头
 */
class SignInRequsetHeader {

    @Throws(UnsupportedEncodingException::class)
    fun pheadMap(): Map<String, String> {
        val phead = AppContext.buildRequestHeader()
        val timestamp = System.currentTimeMillis()
        val prdId = phead.prdid
        // For example, prdId "7", phoneid "abc" and timestamp 1000 give
        // "prdId=7&deviceId=abc&timestamp=1000&key=" followed by the key. Encoding then turns each
        // = into %3D and each & into %26 before hashing.
        val sign = "prdId=$prdId&deviceId=${phead.phoneid}&timestamp=$timestamp&key=$SIGN_HEAD"
        val sign2 = URLEncoder.encode(sign, "UTF-8")
        // The !! throws if getMd5 returns null.
        val signMd5 = SignUtils.getMd5(sign2)!!

        val pheadMap = sortedMapOf<String, String>()
        pheadMap["prdId"] = prdId
        pheadMap["deviceId"] = phead.phoneid.toString()
        pheadMap["timestamp"] = timestamp.toString()
        pheadMap["signature"] = signMd5
        pheadMap["platform"] = "android"
        pheadMap["version"] = phead.cversion.toString()
        pheadMap["sysVersion"] = phead.sys.toString()
        pheadMap["phoneType"] = phead.phone.toString()
        pheadMap["currentChannel"] = phead.channel.toString()
        return pheadMap
    }

    companion object {
        private const val SIGN_HEAD = "YOUR_SIGN_KEY"
    }

}
