/*
 * Stand-in for the ad SDK's hook that receives its own events.
 */
package com.xmiles.sceneadsdk.statistics;

import org.json.JSONObject;

public interface IThirdPartyStatistics {
    void doStatistics(String eventName, JSONObject properties);
}
