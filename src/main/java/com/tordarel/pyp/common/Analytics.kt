/*
 * Wraps the Sensors SDK singleton. registerBaseProperties attaches app-wide properties to later
 * events, and setUserProfile writes user attributes. Each named track* helper turns name/value
 * pairs into a JSONObject in track, which hands it to trackEventIfValid. trackEventIfValid is also
 * the entry point for callers that already hold a raw JSONObject.
 */
package com.tordarel.pyp.common

import android.content.Context
import android.text.TextUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.tordarel.app.BuildConfig
import com.tordarel.pyp.utils.ChannelUtils
import com.tordarel.pyp.utils.DeviceUtils
import com.tordarel.pyp.utils.PreferenceHelper
import org.json.JSONObject

/**
 * Event tracking, sent through the Sensors SDK.
 */
object Analytics {

    /**
     * The instance is looked up on every access instead of being stored, so this object keeps no
     * SDK reference of its own.
     */
    private val sensors get() = SensorsDataAPI.sharedInstance()

    /**
     * Super properties go onto events tracked after this call, so it belongs before the first
     * track call.
     */
    fun registerBaseProperties(context: Context) {
        sensors.registerSuperProperties(JSONObject()
            .put("prdid", BuildConfig.buildCode)
            .put("channel", ChannelUtils.getChannel())
            .put("app_version", DeviceUtils.getVersionName())
            .put("package_name", context.packageName))
    }

    /**
     * withOriginalChannel adds the channel the server first saw this device on.
     */
    fun setUserProfile(isUserTypeA: Boolean, eightUserType: Int, withOriginalChannel: Boolean) {
        // ab_user_type is "A" when isUserTypeA is true and "B" otherwise.
        val profile = JSONObject()
            .put("ab_user_type", if (isUserTypeA) "A" else "B")
            .put("eight_user_type", eightUserType)
            .put("channel", ChannelUtils.getChannel())
        if (withOriginalChannel) {
            // PreferenceHelper.getString returns "" when setOriginalChannel has never stored a
            // value, so the property is then sent as an empty string.
            profile.put("original_channel", PreferenceHelper.getString("original_channel"))
        }
        sensors.profileSet(profile)
    }

    fun enableAutoTrackEvents() {
        // Only these four automatic event types are switched on.
        sensors.enableAutoTrack(listOf(
            SensorsDataAPI.AutoTrackEventType.APP_START,
            SensorsDataAPI.AutoTrackEventType.APP_END,
            SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN,
            SensorsDataAPI.AutoTrackEventType.APP_CLICK))
    }

    /**
     * For example, trackUserBehavior("x") sends the event YongHuXingWei with
     * {"xingwei_mingzi":"x"}.
     */
    fun trackUserBehavior(behavior: String) = track("YongHuXingWei", "xingwei_mingzi" to behavior)

    fun trackIntoGame(state: String) = track("JinRuYouXi", "jinru_zhuangtai" to state)

    fun trackBackToForeground() = track("HuiDaoQianTai")

    fun trackAppClick(page: String, element: String, extra: String) =
        track("YeMianDianJi", "yemian_mingzi" to page, "dianji_mingzi" to element, "kuozhan" to extra)

    fun trackSceneAdResult(adType: Int, page: String, adPosition: String, result: Int) =
        track("GuangGaoQingQiu", "guanggao_leixing" to adType, "yemian_mingzi" to page,
            "guanggao_weizhi" to adPosition, "qingqiu_jieguo" to result)

    /**
     * Exposure and click events share trackAd's property set and differ only in the event name.
     */
    fun trackAppExposure(name: String, extra: String, adType: Int, adPosition: String, count: Int) =
        trackAd("GuangGaoZhanShi", name, extra, adType, adPosition, count)

    fun trackAppExposureClick(name: String, extra: String, adType: Int, adPosition: String, count: Int) =
        trackAd("GuangGaoDianJi", name, extra, adType, adPosition, count)

    /**
     * Skips events without a name.
     */
    fun trackEventIfValid(eventName: String?, properties: JSONObject?) {
        // A null or empty event name drops the event; null properties are replaced by an empty
        // object.
        if (TextUtils.isEmpty(eventName)) return
        sensors.track(eventName, properties ?: JSONObject())
    }

    private fun trackAd(event: String, name: String, extra: String, adType: Int, adPosition: String, count: Int) =
        track(event, "guanggao_mingzi" to name, "kuozhan" to extra, "guanggao_leixing" to adType,
            "guanggao_weizhi" to adPosition, "cishu" to count)

    /**
     * If a key appears twice, the later pair wins, because JSONObject.put replaces an existing
     * value.
     */
    private fun track(event: String, vararg properties: Pair<String, Any>) {
        val json = JSONObject()
        properties.forEach { json.put(it.first, it.second) }
        trackEventIfValid(event, json)
    }
}
