/*
 * Plain request bodies, one class per call. The constructor properties are the fields each request
 * sends, next to what BaseRequestData adds.
 */
package com.tordarel.pyp.http.bean

import com.tordarel.pyp.http.header.BaseRequestData

/**
 * Request bodies; each carries BaseRequestData's header, timestamp and sign.
 */
class AdEcpmUploadRequest(val ecpm: Double, val type: Int) : BaseRequestData()

class UploadEcpmRequest(val ecpm: Double) : BaseRequestData()

class BindWechatRequest(
    val unionId: String,
    val nickName: String,
    val openId: String,
    val sex: String,
    val avatar: String
) : BaseRequestData()

/**
 * Unlike the other requests, both fields here may be null.
 */
class FeedbackRequest(val content: String?, val contact: String?) : BaseRequestData()
