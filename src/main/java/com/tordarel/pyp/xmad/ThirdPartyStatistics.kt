package com.tordarel.pyp.xmad

import com.tordarel.pyp.common.Analytics
import com.xmiles.sceneadsdk.statistics.IThirdPartyStatistics
import org.json.JSONObject

/**
 * Receives the ad SDK's own events and sends them on with the app's tracking.
 */
class ThirdPartyStatistics : IThirdPartyStatistics {

    override fun doStatistics(eventName: String?, properties: JSONObject?) {
        Analytics.trackEventIfValid(eventName, properties)
    }
}
