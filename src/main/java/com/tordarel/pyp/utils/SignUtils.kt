package com.tordarel.pyp.utils

import java.security.MessageDigest

object SignUtils {

    /**
     * Lower-case hex MD5 of the UTF-8 text.
     */
    fun getMd5(text: String): String? {
        return MessageDigest.getInstance("MD5").digest(text.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    fun getSign(text: String) = getMd5(text)
}
