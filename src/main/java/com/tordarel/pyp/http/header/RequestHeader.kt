/*
 * Holds the device, app and user fields used in request headers, and flattens a subset of them
 * into a key-sorted string map.
 */
package com.tordarel.pyp.http.header

/**
 * 请求头
 */
class RequestHeader {

    /**
     * Defaults stay until a caller sets each field, e.g. pversion 1, platform "android", cityid
     * "-1", lng and lat -1.0, type 2.
     */
    var pversion: Int = 1
    var phoneid: String? = null
    var cversion: Int = 0
    var cversionname: String? = null
    var channel: String? = null
    var dpi: String? = null
    var imsi: String? = null
    var imei: String? = null
    var sys: String? = null
    var phone: String? = null
    var access_token: String? = null
    var userid: String? = null
    var gt_type: Int = 0
    var gt_cid: String = ""
    var platform: String = "android"
    var cityid: String = "-1"
    var lng: Double = -1.0
    var lat: Double = -1.0
    var brand: String? = null
    var prdid: String = ""
    var deviceid: String? = null
    var lang: String? = null
    var phoneNumber: String = ""
    var original_channel: String? = null
    var oaid: String? = null
    var ab_user_type: String? = null
    var shumeng_query_id: String? = null
    var eight_user_type: Int = 0
    var type: Int = 2
    var scene_sdk_uuid: String? = null
    var sign_start_from: Int = 0
    var user_works_count: Int = 0
    var shareCode: String?=null

    /**
     * Only twenty fields are copied; userid, cityid, lng, lat, lang, phoneNumber, type, shareCode
     * and several others are left out. The sorted map yields keys alphabetically, so ab_user_type
     * comes first, then access_token.
     */
    fun getPheadMap(): Map<String, String?> {
        val pheadMap = sortedMapOf<String, String?>()
        pheadMap["pversion"] = pversion.toString()
        pheadMap["phoneid"] = phoneid
        pheadMap["cversion"] = cversion.toString()
        pheadMap["cversionname"] = cversionname
        // toString() on a null channel yields the text "null", not a null value.
        pheadMap["channel"] = channel.toString()
        pheadMap["dpi"] = dpi
        // Some fields map null to an empty string; others, such as dpi or sys, stay null in the
        // map.
        pheadMap["imsi"] = imsi ?: ""
        pheadMap["imei"] = imei ?: ""
        pheadMap["sys"] = sys
        pheadMap["phone"] = phone
        pheadMap["access_token"] = access_token
        pheadMap["platform"] = platform
        pheadMap["brand"] = brand
        pheadMap["prdid"] = prdid
        pheadMap["original_channel"] = original_channel
        pheadMap["deviceid"] = deviceid
        pheadMap["oaid"] = oaid ?: ""
        pheadMap["ab_user_type"] = ab_user_type ?: ""
        pheadMap["shumeng_query_id"] = shumeng_query_id ?: ""
        pheadMap["eight_user_type"] = eight_user_type.toString()
        return pheadMap
    }

}
