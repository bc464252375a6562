package com.tordarel.pyp.push.bean

/**
 * A push registration: the client id and the push channel type sent as gt_type.
 */
class PushMessage(val clientId: String?, val type: Int)
